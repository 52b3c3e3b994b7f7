package app.task;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Holds the task map under "migrationToSqlTaskMap" together with the live connections, and rebuilds the task
 * from them.
 */
public class SqlMigrationTaskMap2 extends State {
	@Override
	public int defaultVersion() {
		return 1;
	}

	public SqlMigrationTaskMap2() {
	}

	public SqlMigrationTaskMap2(Map<String, Object> map) {
		super(map);
	}

	@Override
	public String getType() {
		// Differs from "MigrationFromSqlTask", the type of SqlMigrationTaskMap; this state builds
		// the to-SQL task.
		return "MigrationToSqlTask";
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		// Builds a new to-SQL task object from this state and the params on every call.
		return new MigrationToSqlObject(this, params);
	}
}
