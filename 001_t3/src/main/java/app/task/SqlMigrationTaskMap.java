package app.task;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Holds the task map under "migrationFromSqlTaskMap" together with the live connections, and rebuilds the task
 * from them.
 */
public class SqlMigrationTaskMap extends State {
	@Override
	public int defaultVersion() {
		return 1;
	}

	public SqlMigrationTaskMap() {
	}

	public SqlMigrationTaskMap(Map<String, Object> map) {
		super(map);
	}

	@Override
	public String getType() {
		// Differs from "MigrationToSqlTask", the type of SqlMigrationTaskMap2, which builds the
		// opposite task.
		return "MigrationFromSqlTask";
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		// Builds a new from-SQL task object from this state and the params on every call.
		return new MigrationFromSqlObject(this, params);
	}
}
