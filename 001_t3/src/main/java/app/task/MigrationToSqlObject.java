/*
 * Wraps a MigrationToSqlJob that moves MongoDB data into a SQL database as a schedulable Task,
 * with the same two storage forms as the reverse migration: a versioned map of job settings and a
 * state map that adds live connection objects. The MongoDB source is always required. The SQL
 * target is optional: it is checked by connectionsExist only when the job exports to a server, and
 * selectConnections resolves it only when a target id is set. executeAt runs only if canRun allows
 * it, calls runSelected and logs any exception.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.TabManager;
import t3.eldanex.editors.MigrationToSqlTab;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.veltavio.connection.SqlConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Task that migrates data from MongoDB to a SQL database.
 */
public final class MigrationToSqlObject extends Task {
    /**
     * Written by toMap; the map constructor throws IllegalArgumentException for any other stored
     * version.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Final, so every later change to the task's job happens through its setters, as in
     * selectConnections and the state constructor.
     */
    private final MigrationToSqlJob migrationJob;

    private static final String TYPE_NAME = "MigrationToSqlTask";

    public static MigrationToSqlObject create(String name, MigrationToSqlJob job) {
        MigrationToSqlObject task = new MigrationToSqlObject(name, job);
        task.initialize();
        return task;
    }

    public MigrationToSqlObject(String name, MigrationToSqlJob job) {
        super(name);
        migrationJob = job;
    }

    static MigrationToSqlObject createFromMap(Map map) {
        MigrationToSqlObject task = new MigrationToSqlObject(map);
        task.initialize();
        return task;
    }

    private MigrationToSqlObject(Map map) {
        super(map);

        // The unboxing cast throws NullPointerException when the map has no "version" entry.
        int version = (int) map.get("version");
        if (version == CURRENT_VERSION) {
            migrationJob = MigrationToSqlJob.fromMap((Map) map.get("migrationToSqlJob"));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    /**
     * The source and target entries are skipped while unset, so the state constructor then reads
     * them back as absent.
     */
    public SqlMigrationTaskMap2 toStateMap() {
        SqlMigrationTaskMap2 map = new SqlMigrationTaskMap2();
        map.put("migrationToSqlTaskMap", toMap());

        if (migrationJob.getSourceConnection() != null) {
            map.put("sourceMongoConnectionInfo", migrationJob.getSourceConnection());
        }

        if (migrationJob.getTargetConnection() != null) {
            map.put("targetSqlConnectionInfo", migrationJob.getTargetConnection());
        }

        return map;
    }

	@Override
    public TaskType getTaskType() {
        return TaskType.MIGRATION_TO_SQL;
    }

    /**
     * Must stay in step with toStateMap's keys; the nested map rebuilds the job first and the
     * connections are set on it afterwards. params is not used.
     */
    MigrationToSqlObject(SqlMigrationTaskMap2 state, StateParams params) {
        this((Map) state.get("migrationToSqlTaskMap"));
        migrationJob.setSourceConnection((MongoConnectionInfo) state.get("sourceMongoConnectionInfo"));
        migrationJob.setTargetConnection((SqlConnection) state.get("targetSqlConnectionInfo"));
    }

    public MigrationToSqlJob getMigrationJob() {
        return migrationJob.copy();
    }

    @Override
    public boolean connectionsExist() {
        // Example: with isExportToServer() false the target lookup is skipped and only the base
        // check counts; with it true, the target id must also resolve in SqlConnectionManager.
        UUID targetId = migrationJob.getTargetConnectionId();
        return super.connectionsExist()
            && (!migrationJob.isExportToServer() || SqlConnectionManager.getInstance().findConnection(targetId) != null);
    }

    @Override
    public List getConnectionIds() {
        // Only the MongoDB source is listed; ImmutableList.of throws NullPointerException if that
        // id is null.
        return ImmutableList.of(migrationJob.getSourceConnectionId());
    }

    @Override
    public void execute() {
        if (canExecute()) {
            TabManager.getInstance().openMigrationToSqlTab(this);
        }
    }

    @Override
    public void prepare(Shell shell) {
        if (MigrationToSqlJob.isLicenseRestricted()) {
            MigrationToSqlTab.showRowLimitWarning(shell);
        }
    }

    @Override
    public boolean canEdit(Shell shell) {
        // Passes the number of enabled export units to the confirmation and returns its answer.
        return JobConfirmations.confirmMigrationToSqlExecution(shell, migrationJob.getEnabledExportUnits().size());
    }

    @Override
    public boolean canDelete(Shell shell) {
        return JobConfirmations.confirmMigrationToSqlScheduling(shell, migrationJob.getEnabledExportUnits().size());
    }

    @Override
    public void executeAt(Instant time) {
        // A task that may not run returns quietly, without calling the job or logging anything.
        if (!canRun()) {
            return;
        }

        try {
            // Exceptions are caught and logged, so a failing run does not reach the caller.
            migrationJob.runSelected();
        } catch (Exception e) {
            Logger.error(e, "Error when executing migration from SQL");
        }
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();

        map.put("version", CURRENT_VERSION);
        map.put("migrationToSqlJob", migrationJob.toMap());

        return map;
    }

    public MigrationToSqlObject getMigrationTask() {
    	return (MigrationToSqlObject) super.copy();
    }

    @Override
    public String describe() {
        return migrationJob.describeConnections();
    }

    @Override
    public String getDetails() {
        return migrationJob.describeServerConfig();
    }

    public boolean selectConnections(Shell shell) {
        // The source must both resolve by id and survive prepareConnection; either returning null
        // ends the method with false, before the job changes.
        MongoConnectionInfo sourceConnection = ConnectionManager.getInstance().findConnection(migrationJob.getSourceConnectionId());

        if (sourceConnection == null) {
            return false;
        }

        sourceConnection = ConnectionManager.getInstance().prepareConnection(sourceConnection, shell);

        if (sourceConnection == null) {
            return false;
        }

        sourceConnection.setTaskCopy(true);

        sourceConnection.applySettings(
                SslSettingsChange.getInstance(),
                SslSettingsChange.createDefaultInstance()
        );

        migrationJob.setSourceConnection(sourceConnection);

        // With no target id the target step is skipped entirely and the method returns true with
        // only the source set.
        if (migrationJob.getTargetConnectionId() != null) {
            SqlConnection targetConnection = (SqlConnection) SqlConnectionManager.getInstance().findConnection(migrationJob.getTargetConnectionId());

            // An id that is set but no longer registered yields false, even though the source has
            // already been stored on the job.
            if (targetConnection == null) {
                return false;
            }

            // Marking and SSL settings go onto the object from SqlConnection.copyOf rather than
            // onto the one held by SqlConnectionManager.
            targetConnection = SqlConnection.copyOf(targetConnection);
            targetConnection.setTaskCopy(true);

            targetConnection.applySettings(
                SslSettingsChange.getInstance(),
                SslSettingsChange.createDefaultInstance()
            );

            migrationJob.setTargetConnection(targetConnection);
        }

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
        return "migrationToSqlTask";
    }
}
