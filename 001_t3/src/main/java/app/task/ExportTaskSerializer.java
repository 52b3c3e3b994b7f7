package app.task;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Stores the full task map under "exportTaskMap" and rebuilds the task from it.
 */
public class ExportTaskSerializer extends State {
	@Override
	public int defaultVersion() {
		return 1;
	}

	public ExportTaskSerializer() {
	}

	public ExportTaskSerializer(Map<String, Object> map) {
		super(map);
	}

	@Override
	public String getType() {
		return "ExportTask";
	}


	@Override
	public ArchiveImportPage createAction(StateParams actionTarget) {
		// Builds the task through the map factory, which calls initialize() like the other factory.
		return ExportTask.createFromMap((Map) get("exportTaskMap"));
	}
}
