/*
 * Base for saved tasks, each with a UUID identity, a name and an optional schedule. toMap writes
 * id, type, name and schedule entries, and fromMap reads the type entry and hands the map to the
 * matching subclass constructor or factory. It returns null for unknown types or failed
 * construction, and copy reuses this round trip with a new id. canExecute and canSchedule test the
 * task type's license and are combined with connectionsExist into canRun and canBeScheduled.
 * Equality and hashing go by id alone.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.f.scheduling.TaskType;
import t3.utils.state.ArchiveImportPage;
import app.utils.connman.ConnectionManager;

public abstract class Task
		implements ArchiveImportPage {
	private UUID id;
	private String name;
	/**
	 * Null means the task has no schedule.
	 */
	private TaskSchedule schedule = null;

	protected Task(String name) {
		this(UUID.randomUUID(), name);
	}

	protected Task(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Rebuilds from a map written by toMap; a schedule that TaskSchedule.fromMap returns as null
	 * leaves the task unscheduled.
	 */
	protected Task(Map map) {
		this.id = UUID.fromString((String) map.get("id"));
		this.name = (String) map.get("name");
		Map scheduleMap = (Map) map.get("schedule");
		if (scheduleMap != null) {
			TaskSchedule schedule = TaskSchedule.fromMap(scheduleMap);
			if (schedule != null) {
				setSchedule(schedule);
			}
		}
	}

	public boolean connectionsExist() {
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		// Every id from getConnectionIds must resolve in the connection manager; with the default
		// empty list the result is true.
		return this.getConnectionIds().stream().allMatch(id -> connectionManager.findConnection((UUID) id) != null);
	}

	public List getConnectionIds() {
		return ImmutableList.of();
	}

	public abstract void execute();

	public void prepare(Shell shell) {
	}

	public boolean canEdit(Shell shell) {
		return true;
	}

	public boolean canDelete(Shell shell) {
		return true;
	}

	public abstract void executeAt(Instant tick);

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final UUID getId() {
		return this.id;
	}

	final void setId(UUID id) {
		this.id = id;
	}

	public abstract TaskType getTaskType();

	public final Pair getNameAndType() {
		return Pair.create(this.name, this.getTaskType());
	}

	public final TaskSchedule getSchedule() {
		return this.schedule;
	}

	public final void setSchedule(TaskSchedule schedule) {
		this.schedule = schedule;
	}

	protected Map toMap() {
			// Subclasses call this and add their own entries; fromMap depends on the type entry
			// written here.
			Map map = new HashMap();
			map.put("id", this.getId().toString());
			map.put("type", this.getTaskType().getType());
			map.put("name", this.getName());
			TaskSchedule schedule = this.getSchedule();
			if (schedule != null) {
				map.put("schedule", schedule.toMap());
			}
			return map;
	}

	protected final static Task fromMap(Map map) {
			String type = (String) map.get("type");
			// A missing type entry makes type.equals throw inside the try, so it is logged and
			// null is returned, as for any constructor failure.
			try {
				if (type.equals(TaskType.COLLECTION_IMPORT.getType()))
					return new CollectionImportTask(map);

				else if (type.equals(TaskType.CSV_IMPORT.getType()))
					return new CsvImportTask(map);

				else if (type.equals(TaskType.DCS.getType()))
					return new DataCompareTask(map);

				else if (type.equals(TaskType.JSON_IMPORT.getType()))
					return new JsonImportTask(map);

				else if (type.equals(TaskType.SQL_IMPORT.getType()))
					return new SqlImportTask(map);

				else if (type.equals(TaskType.MIGRATION_FROM_SQL.getType()))
					return MigrationFromSqlObject.createFromMap(map);

				else if (type.equals(TaskType.MIGRATION_TO_SQL.getType()))
					return MigrationToSqlObject.createFromMap(map);

				else if (type.equals(TaskType.BSON_FOLDER_IMPORT.getType()))
					return new BSONFolderImportTask(map);

				else if (type.equals(TaskType.BSON_ARCHIVE_IMPORT.getType()))
					return new SourceObject(map);

				else if (type.equals(TaskType.EXPORT.getType()))
					return ExportTask.createFromMap(map);

				else if (type.equals(TaskType.RESCHEMA.getType()))
					return new SchemaObject(map);

				else if (type.equals(TaskType.DATA_MASKING.getType()))
					return new DataMaskingTask(map);

			} catch (Exception e) {
				Logger.error(e, "Error deserializing task of type \"" + type + "\".");
				return null;
			}

			// Unrecognized type strings reach this point and give null without being logged.
			return null;
	}

	public Task copy() {
		// fromMap must recognize this task's type for the copy to work; the new random id keeps
		// the copy from equaling the source.
		Task t = fromMap(toMap());
		t.id = UUID.randomUUID();
		return t;
	}

	public abstract String describe();

	public String getDetails() {
		return "";
	}

	public boolean isReadOnly() {
		return false;
	}

	@Override
	public int hashCode() {
		// Identity is the id only, so renaming or rescheduling leaves equality unchanged.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Task && id.equals(((Task) obj).getId()));
	}

	public boolean canExecute() {
		return getTaskType().canBeUsedWithCurrentLicense(false);
	}

	public boolean canSchedule() {
		return getTaskType().canBeUsedWithCurrentLicense(true);
	}

	public boolean canRun() {
		// Used by executeAt; canBeScheduled below is the scheduler's variant with the scheduling
		// license flag.
		return canExecute() && connectionsExist();
	}

	public List getProblems() {
		// Only missing connections are reported as problems here.
		List problems = new ArrayList();
		if (!connectionsExist()) { problems.add("One or more of the saved connections no longer exist."); }
		return problems;
	}

	public boolean canBeScheduled() {
		return canSchedule() && connectionsExist();
	}

	@Override
	public String toString() { return String.format("%s{%s, %s}", this.getClass().getSimpleName(), this.getTaskType().getDescription(), this.getId()); }
}
