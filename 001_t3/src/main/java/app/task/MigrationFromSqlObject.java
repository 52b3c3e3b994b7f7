/*
 * Wraps a SqlMigrationJob that moves SQL data into MongoDB as a schedulable Task. It is stored in
 * two forms: toMap holds the versioned job settings, and toStateMap nests that map together with
 * the live source and target connection objects. Instances come from create or createFromMap,
 * which call initialize() only once the job field is set, or from the state constructor, which
 * rebuilds from the nested map and then restores the connections. Before a run, selectConnections
 * resolves both connections by id, marks them as task copies and applies SSL settings. executeAt
 * then runs the job and logs any failure.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.TabManager;
import t3.eldanex.sqlmigration.MigrationFromSqlTab;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.veltavio.connection.SqlConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.dataset.SqlMigrationJob;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Task that migrates data from a SQL database to MongoDB.
 */
public final class MigrationFromSqlObject extends Task {
    /**
     * toMap writes this value into every map, and the map constructor accepts no other value,
     * throwing IllegalArgumentException otherwise.
     */
    private static final int CURRENT_VERSION = 1;

    private SqlMigrationJob migrationJob;

    private static final String TYPE_NAME = "MigrationFromSqlTask";

    /**
     * Construction and initialize() are kept apart. Build through create or createFromMap so
     * initialize() runs after the job is set.
     */
    public static MigrationFromSqlObject create(String name, SqlMigrationJob job) {
        MigrationFromSqlObject task = new MigrationFromSqlObject(name, job);
        task.initialize();
        return task;
    }

    private MigrationFromSqlObject(String name, SqlMigrationJob job) {
        super(name);
        migrationJob = job;
    }

    static MigrationFromSqlObject createFromMap(Map map) {
        MigrationFromSqlObject task = new MigrationFromSqlObject(map);
        task.initialize();
        return task;
    }

    private MigrationFromSqlObject(Map map) {
        super(map);

        // The cast unboxes an Integer, so a map without a "version" entry throws
        // NullPointerException before the version is compared.
        int version = (int) map.get("version");
        if (version == CURRENT_VERSION) {
            migrationJob = SqlMigrationJob.fromMap((Map) map.get("migrationFromSqlJob"));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    /**
     * The connection entries are added only when set, so a task whose connections were never
     * selected stores just the nested "migrationFromSqlTaskMap" entry.
     */
    public SqlMigrationTaskMap toStateMap() {
        SqlMigrationTaskMap map = new SqlMigrationTaskMap();
        map.put("migrationFromSqlTaskMap", toMap());

        if (migrationJob.getSourceConnection() != null) {
            map.put("sourceSqlConnectionInfo", migrationJob.getSourceConnection());
        }

        if (migrationJob.getTargetConnection() != null) {
            map.put("targetMongoConnectionInfo", migrationJob.getTargetConnection());
        }

        return map;
    }

	@Override
    public TaskType getTaskType() {
        return TaskType.MIGRATION_FROM_SQL;
    }

    /**
     * Mirrors toStateMap: the delegated map constructor rebuilds the job from the nested entry,
     * then the stored connection objects are put back onto that job; params is not read.
     */
    MigrationFromSqlObject(SqlMigrationTaskMap state, StateParams params) {
        this((Map) state.get("migrationFromSqlTaskMap"));
        migrationJob.setSourceConnection((SqlConnection) state.get("sourceSqlConnectionInfo"));
        migrationJob.setTargetConnection((MongoConnectionInfo) state.get("targetMongoConnectionInfo"));
    }

    public SqlMigrationJob getMigrationJob() {
        return migrationJob.copy();
    }

    @Override
    public boolean connectionsExist() {
        // Besides the base-class check, the source id must resolve in SqlConnectionManager; the
        // MongoDB target is the id handed to the base class through getConnectionIds.
        return super.connectionsExist() && SqlConnectionManager.getInstance().findConnection(migrationJob.getSourceConnectionId()) != null;
    }

    @Override
    public List getConnectionIds() {
        // Guava's ImmutableList.of rejects null, so a job without a target id makes this throw
        // NullPointerException.
        return ImmutableList.of(migrationJob.getTargetConnectionId());
    }

    @Override
    public void execute() {
        if (canExecute()) {
            TabManager.getInstance().openMigrationFromSqlTab(this);
        }
    }

    @Override
    public void prepare(Shell parentShell) {
        if (SqlMigrationJob.hasUnlimitedRows()) {
            MigrationFromSqlTab.showLimitWarning(parentShell);
        }
    }

    @Override
    public boolean canEdit(Shell shell) {
        // The count of enabled import units is passed to the confirmation dialog, and its answer
        // is returned unchanged.
        return JobConfirmations.confirmMigrationFromSqlExecution(shell, migrationJob.getEnabledImportUnits().size());
    }

    @Override
    public boolean canDelete(Shell shell) {
        return JobConfirmations.confirmMigrationFromSqlScheduling(shell, migrationJob.getEnabledImportUnits().size());
    }

    /**
     * Executes the migration job.
     *
     * @param time the trigger time
     */
    @Override
    public void executeAt(Instant time) {
        // Any exception from the job is logged and not rethrown, so a failed run does not
        // propagate to whatever triggered executeAt.
        try {
            migrationJob.execute();
        } catch (Exception e) {
            Logger.error(e, "Error when executing migration from SQL");
        }
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();

        map.put("version", CURRENT_VERSION);
        map.put("migrationFromSqlJob", migrationJob.toMap());

        return map;
    }

    public MigrationFromSqlObject getMigrationTask() {
    	return (MigrationFromSqlObject) super.copy();
    }

    @Override
    public String describe() {
        return migrationJob.getDescription();
    }

    @Override
    public String getDetails() {
        return migrationJob.describe();
    }

    public boolean selectConnections(Shell shell) {
        // A source id that no longer resolves ends the method with false before the job is
        // touched.
        SqlConnection sourceConnection = (SqlConnection) SqlConnectionManager.getInstance().findConnection(migrationJob.getSourceConnectionId());

        if (sourceConnection == null) {
            return false;
        }

        // Marking and SSL settings are applied to the object returned by SqlConnection.copyOf, not
        // to the instance held by the manager.
        sourceConnection = SqlConnection.copyOf(sourceConnection);
        sourceConnection.setTaskCopy(true);

        sourceConnection.applySettings(
            SslSettingsChange.getInstance(),
            SslSettingsChange.createDefaultInstance()
        );

        // The source is stored before the target is resolved, so a false return below leaves the
        // job with the new source but its earlier target.
        migrationJob.setSourceConnection(sourceConnection);

        MongoConnectionInfo targetConnection = ConnectionManager.getInstance().findConnection(migrationJob.getTargetConnectionId());

        if (targetConnection == null) {
            return false;
        }

        // prepareConnection receives the shell and may return null, which also yields false; it is
        // the prepared result that is marked, configured and stored.
        targetConnection = ConnectionManager.getInstance().prepareConnection(targetConnection, shell);

        if (targetConnection == null) {
            return false;
        }

        targetConnection.setTaskCopy(true);
        targetConnection.applySettings(SslSettingsChange.getInstance(), SslSettingsChange.createDefaultInstance());
        migrationJob.setTargetConnection(targetConnection);

        return true;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

	@Override
	public State getState() {
		return toStateMap();
	}

	@Override
	public Task copy() {
		return getMigrationTask();
	}

    public static String getSubordinateStateKey() {
        return "migrationFromSqlTask";
    }
}
