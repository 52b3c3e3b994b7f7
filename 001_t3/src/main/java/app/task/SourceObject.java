/*
 * Represents one import of a mongodump archive as a connection-bound task with a single
 * BsonImportUnit. The target database and collection are kept twice: as "--db" and "--collection"
 * command arguments on the unit's options, and as plain strings for display and storage. Triggered
 * runs go through AppWindow.current().runConnectionTask when canRun allows, and the task counts as
 * valid when the unit's options are valid. toMap stores the version, the connection UUID when
 * present, the unit's own map and both target strings, and the map constructor reads each of these
 * back.
 */
package app.task;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.utils.CommandArgument;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.state.State;

/**
 * Task that imports a mongodump archive.
 */
public final class SourceObject extends ConnectionBoundTask {
    /**
     * toMap writes this value, and the map constructor throws IllegalArgumentException for any
     * other.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Created at field initialization, so the setters called from the constructors already have a
     * unit to add options to.
     */
    private BsonImportUnit importUnit = new BsonImportUnit();
    protected String targetDatabase = "";
    protected String targetCollection = "";

    private static final String TYPE_NAME = "BSONArchiveImportTask";

    public SourceObject(String name) {
        super(name);
    }

    public SourceObject(String name, MongoConnection connection, String database, String collection) {
        this(name);

        // A null connection leaves the connection UUID unset, while database and collection are
        // still applied.
        if (connection != null) {
            setConnectionUUID(connection.getServerId());
        }

        setDatabase(database);
        setCollection(collection);
    }

    protected SourceObject(Map map) {
        super(map);

        // Unboxing throws NullPointerException if the map has no "version" entry.
        int version = (int) map.get("version");
        if (version == CURRENT_VERSION) {
            String connectionUUID = (String) map.get("connectionUUID");
            // toMap omits the UUID when it is null, so an absent entry here restores null.
            setConnectionUUID(connectionUUID == null ? null : UUID.fromString(connectionUUID));

            Map importUnitMap = (Map) map.get("importUnit");
            // Without an "importUnit" entry the default empty unit from the field initializer is
            // kept.
            if (importUnitMap != null) {
                setImportUnit((BsonImportUnit) ImportUnit.create("BSONImportUnit", importUnitMap));
            }

            // Read straight into the fields rather than through setDatabase and setCollection, so
            // no further options are added; any stored arguments come back with the import unit's
            // own map.
            targetDatabase = TextUtils.toStringOrEmpty(map.get("targetDatabase"));
            targetCollection = TextUtils.toStringOrEmpty(map.get("targetCollection"));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.BSON_ARCHIVE_IMPORT;
    }

    @Override
    public void execute() {
        TabManager.getInstance().openSourceTab(this);
    }

    @Override
    public boolean canEdit(Shell parentShell) {
        // The count is always 1, because this task holds exactly one import unit.
        return JobConfirmations.confirmImportExecution(parentShell, 1);
    }

    @Override
    public boolean canDelete(Shell shell) {
        return JobConfirmations.confirmImportScheduling(shell, 1);
    }

    @Override
    public void executeAt(Instant time) {
        if (canRun()) {
            AppWindow.current().runConnectionTask(this);
        }
    }

    @Override
    public String describe() {
        return null;
    }

    public void setImportUnit(BsonImportUnit importUnit) {
        this.importUnit = importUnit;
    }

    public BsonImportUnit getImportUnit() {
        return importUnit;
    }

    public void setDatabase(String database) {
        // null is stored as an empty string, and an empty value is recorded without adding any
        // "--db" argument.
        database = TextUtils.toStringOrEmpty(database);

        if (!database.isEmpty()) {
            importUnit.getOptions().add(new CommandArgument("--db", database));
        }

        setTargetDatabase(database);
    }

    public void setCollection(String collection) {
        // Same handling as setDatabase: null or empty gives an empty target and no "--collection"
        // argument.
        collection = TextUtils.toStringOrEmpty(collection);

        if (!collection.isEmpty()) {
            importUnit.getOptions().add(new CommandArgument("--collection", collection));
        }

        setTargetCollection(collection);
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public SourceObject getImportTask() {
        return (SourceObject) super.copy();
    }

    @Override
    public boolean isValid() {
        return importUnit.getOptions().isValid();
    }

    @Override
    public String getTitle() {
        return "Import mongodump archive";
    }

    @Override
    public List getImportUnits() {
        return Collections.singletonList(importUnit);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();

        map.put("version", CURRENT_VERSION);

        // Skipped when null, which the map constructor reads back as a null UUID.
        if (getConnectionUUID() != null) {
            map.put("connectionUUID", getConnectionUUID().toString());
        }

        map.put("importUnit", importUnit.toMap());
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);

        return map;
    }

    @Override
    public State getState() {
        return new BsonArchiveTaskDescriptor(this);
    }

	@Override
	public Task copy() {
		return getImportTask();
	}
}
