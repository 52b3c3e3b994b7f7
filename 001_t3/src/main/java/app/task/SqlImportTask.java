/*
 * Defines a saved task that runs an SQL import described by an ExportContext. It adds the unit to
 * the base task map under a version number, and the map constructor reads it back. Run permission
 * checks add Oracle and Sybase license checks and an unsupported-source check in front of the base
 * license check. Interactive execution opens an import tab, while executeAt runs the import
 * directly once canRun passes.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.export.importunit.ExportContext;
import t3.utils.state.State;
import app.utils.connman.SqlConnectionManager;

public final class SqlImportTask
        extends Task {
    private static final int VERSION = 1;
    private static final String TYPE_NAME = "SqlImportTask"; //$NON-NLS-1$

    private final ExportContext sqlImportUnit;

    public SqlImportTask(String name, ExportContext sqlImportUnit) {
        super(name);
        this.sqlImportUnit = sqlImportUnit;
    }

    protected SqlImportTask(Map map) {
        super(map);
        // Unboxing throws if the version entry is missing, and any value other than 1 is rejected
        // with an IllegalArgumentException.
        int version = (Integer) map.get("version"); //$NON-NLS-1$
        if (version == 1) {
            this.sqlImportUnit = ExportContext.fromMap((Map) map.get("sqlImportUnit")); //$NON-NLS-1$
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.SQL_IMPORT;
    }

    public ExportContext copyUnit() {
        return (ExportContext) this.sqlImportUnit.copy();
    }

    @Override
    public boolean connectionsExist() {
        // The base check looks up getConnectionIds, which here is just the source connection id,
        // in ConnectionManager, so the same id must be found there and in SqlConnectionManager.
        return super.connectionsExist() && SqlConnectionManager.getInstance().findConnection(this.sqlImportUnit.getSourceConnectionId()) != null;
    }

    @Override
    public List getConnectionIds() {
        return ImmutableList.of(this.sqlImportUnit.getSourceConnectionId());
    }

    @Override
    public boolean canExecute() {
        // requireFeature is given the current window's shell, unlike the hasFeature checks in
        // canSchedule, and the final license check passes false where canSchedule passes true.
        if (this.sqlImportUnit.isOracleSource() && !AppLicense.requireFeature(AppWindow.current().getShell(), Feature.ORACLE_DB)) {
            return false;
        } else if (this.sqlImportUnit.isSybaseSource() && !AppLicense.requireFeature(AppWindow.current().getShell(), Feature.SYBASE_DB)) {
            return false;
        } else if (sqlImportUnit.isUnsupported()) {
            return false;
        }
        return getTaskType().canBeUsedWithCurrentLicense(false);
    }

    @Override
    public boolean canSchedule() {
        if (this.sqlImportUnit.isOracleSource() && !AppLicense.hasFeature(Feature.ORACLE_DB)) {
            return false;
        } else if (this.sqlImportUnit.isSybaseSource() && !AppLicense.hasFeature(Feature.SYBASE_DB)) {
            return false;
        } else if (sqlImportUnit.isUnsupported()) {
            return false;
        }
        return getTaskType().canBeUsedWithCurrentLicense(true);
    }

    @Override
    public void execute() {
        // Interactive execution opens the SQL import tab for this task instead of running the
        // import here.
        if (canExecute()) {
            TabManager.getInstance().openSqlImportTab(this);
        }
    }

    @Override
    public boolean canEdit(Shell shell) {
        return JobConfirmations.confirmImportExecution(shell, 1);
    }

    @Override
    public boolean canDelete(Shell shell) {
        return JobConfirmations.confirmImportScheduling(shell, 1);
    }

    @Override
    public void executeAt(Instant tick) {
        // canRun needs canExecute and connectionsExist, so a missing connection skips the run
        // without an error.
        if (!canRun()) {
            return;
        }
        try {
            this.sqlImportUnit.runImport();
        } catch (Exception e) {
            Logger.error(e, "Error when executing SQL import unit"); //$NON-NLS-1$
        }
    }

    @Override
    protected Map toMap() {
        // Adds version 1 and the nested unit map on top of the base id, type, name and schedule
        // entries; the map constructor expects both.
        Map map = super.toMap();
        map.put("version", 1); //$NON-NLS-1$
        map.put("sqlImportUnit", this.sqlImportUnit.toMap()); //$NON-NLS-1$
        return map;
    }

    public SqlImportTask copyTask() {
        // The base copy sends toMap through Task.fromMap, whose SQL_IMPORT branch rebuilds this
        // class, and gives the result a new random id, which is why the cast holds.
        return (SqlImportTask) super.copy();
    }

    @Override
    public String describe() {
        return this.sqlImportUnit.describe();
    }

    @Override
    public State getState() {
        // Each call returns a new descriptor wrapping this task.
        return new SqlImportTaskDescriptor(this);
    }

    @Override
    public Task copy() {
        return copyTask();
    }
}
