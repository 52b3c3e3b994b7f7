/*
 * Scheduled task wrapping an ExportSpec and a default path. The map constructor reads defaultPath
 * and hands the whole map to ExportSpec, matching toMap, which flattens the spec's map into the
 * task's own; getState stores that map under "exportTaskMap" in an ExportTaskSerializer, whose
 * createAction rebuilds the task from it. License checks differ: canExecute asks requireFeature
 * with the current window's shell and stops at the first refusal, while canSchedule only queries
 * hasFeature. execute opens a table tab and executeAt hands the spec to the app window.
 */
package app.task;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.export.ExportSpec;
import t3.utils.state.State;

/**
 * A task that runs an export spec.
 */
public final class ExportTask extends Task {

	private final String defaultPath;
	private final ExportSpec exportSpec;

	private static final String TYPE_NAME = "ExportTask";

	/**
	 * Both factories call initialize() after construction; the serializer builds through
	 * createFromMap too.
	 */
	public static ExportTask create(String name,
	                                String defaultPath,
	                                ExportSpec exportSpec) {
		ExportTask exportTask = new ExportTask(name, defaultPath, exportSpec);
		exportTask.initialize();
		return exportTask;
	}

	private ExportTask(String name,
	                   String defaultPath,
	                   ExportSpec exportSpec) {
		super(name);
		this.defaultPath = defaultPath;
		this.exportSpec = exportSpec;
	}

	static ExportTask createFromMap(Map map) {
		ExportTask exportTask = new ExportTask(map);
		exportTask.initialize();
		return exportTask;
	}

	ExportTask(Map map) {
		super(map);
		defaultPath = (String) map.get("defaultPath");
		// The spec reads from the same flat map, since toMap merges the spec's entries into the
		// task's own with putAll.
		exportSpec = new ExportSpec(map);
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.EXPORT;
	}

	public String getDefaultPath() {
		return defaultPath;
	}

	public ExportSpec getExportSpec() {
		return exportSpec;
	}

	@Override
	public void execute() {
		TabManager.getInstance().openTableTab(this);
	}

	/**
	 * Runnable only when the export spec reports no problems.
	 */
	@Override
	public boolean canRun() {
		return super.canRun()
				&& exportSpec.getWarnings().isEmpty();
	}

	/**
	 * Checks every feature the export spec requires against the license, stopping at the first one refused.
	 */
	@Override
	public boolean canExecute() {
		// An empty feature list passes; each check gets the current window's shell.
		for (Feature f : exportSpec.getRequiredFeatures()) {
			if (!AppLicense.requireFeature(AppWindow.current().getShell(), f)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If any feature required by the export spec is missing, we can't schedule.
	 */
	@Override
	public boolean canSchedule() {
		// An empty feature list gives true; unlike canExecute this takes no shell and only queries
		// hasFeature.
		return exportSpec.getRequiredFeatures()
				.stream()
				.allMatch(b -> AppLicense.hasFeature(b));
	}

	@Override
	public List getConnectionIds() {
		// Ids from all export units are concatenated in unit order, duplicates included.
		return exportSpec.getExportUnits().stream()
				.flatMap(e -> e.listConnectionIds().stream())
				.collect(Collectors.toList());
	}

	@Override
	public List getProblems() {
		List problems = super.getProblems();
		// super.getProblems() must return a mutable list, since the spec warnings are appended to
		// it.
		problems.addAll(exportSpec.getWarnings());
		return problems;
	}

	@Override
	public boolean canEdit(Shell shell) {
		return JobConfirmations.confirmExportExecution(
				shell,
				(int) exportSpec.getExportUnits().stream()
						.filter(u -> !u.needsSourceLock())
						.count()
		);
	}

	@Override
	public boolean canDelete(Shell shell) {
		return JobConfirmations.confirmExportScheduling(
				shell,
				(int) exportSpec.getExportUnits().stream()
						.filter(u -> !u.needsSourceLock())
						.count()
		);
	}

	@Override
	public void executeAt(Instant nextExec) {
		// The time argument is not used; the whole spec is handed to the app window.
		AppWindow.current().runExport(exportSpec);
	}

	@Override
	public String describe() {
		return exportSpec.describe();
	}

	@Override
	public String getDetails() {
		return "The summary";
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("defaultPath", defaultPath);
		map.putAll(exportSpec.toMap());
		return map;
	}

	@Override
	public State getState() {
		ExportTaskSerializer serializer = new ExportTaskSerializer();
		// The serializer keeps the map built by this call.
		serializer.put("exportTaskMap", toMap());
		return serializer;
	}
}
