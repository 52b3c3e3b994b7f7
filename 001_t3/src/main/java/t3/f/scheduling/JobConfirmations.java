/*
 * Builds OK/Cancel confirmation prompts for running or scheduling export, import, migration, Data
 * Compare & Sync and reschema jobs, each delegating to MessageDialogs.showOkCancel and returning
 * its result unchanged. Every message follows one template: the count formatted by
 * TextUtils.formatCount with a unit word, then "will be run." for immediate execution or "will be
 * run when this task is executed." for scheduling. Migration to SQL counts export units, while
 * migration from SQL counts import units.
 */
package t3.f.scheduling;

import org.eclipse.swt.widgets.Shell;

import t3.utils.TextUtils;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Static helpers that ask the user to confirm running or scheduling a job. Each returns true only
 * when the user confirms. The last argument is a per-dialog key passed to
 * MessageDialogs.showOkCancel.
 */
public class JobConfirmations {

    /**
     * Private constructor, so the class can be used only through its static methods.
     */
    private JobConfirmations() {}
    
    /**
     * Execution and scheduling variants pass distinct keys, except the Data Compare & Sync pair
     * further down.
     */
    public static boolean confirmExportExecution(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm export", "In total, " + TextUtils.formatCount(executionCount, "export unit") + " will be run.\n\nWould you like to continue?", "export_job_execution");
    }
    
    public static boolean confirmExportScheduling(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm scheduling of export", "In total, " + TextUtils.formatCount(executionCount, "export unit") + " will be run when this task is executed.\n\nWould you like to continue?", "export_job_scheduling");
    }
    
    /**
     * Shares the title "Confirm migration" with the from-SQL variant; only the unit word and the
     * key tell the two apart.
     */
    public static boolean confirmMigrationToSqlExecution(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm migration", "In total, " + TextUtils.formatCount(executionCount, "export unit") + " will be run.\n\nWould you like to continue?", "migration_to_sql_job_execution");
    }
    
    public static boolean confirmMigrationToSqlScheduling(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm scheduling of migration", "In total, " + TextUtils.formatCount(executionCount, "export unit") + " will be run when this task is executed.\n\nWould you like to continue?", "migration_to_sql_job_scheduling");
    }
    
    public static boolean confirmImportExecution(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm import", "In total, " + TextUtils.formatCount(executionCount, "import unit") + " will be run.\n\nWould you like to continue?", "import_job_execution");
    }
    
    public static boolean confirmImportScheduling(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm scheduling of import", "In total, " + TextUtils.formatCount(executionCount, "import unit") + " will be run when this task is executed.\n\nWould you like to continue?", "import_job_scheduling");
    }
    
    /**
     * Same title as the to-SQL migration prompt, but it counts "import unit" and uses its own key.
     */
    public static boolean confirmMigrationFromSqlExecution(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm migration", "In total, " + TextUtils.formatCount(executionCount, "import unit") + " will be run.\n\nWould you like to continue?", "migration_from_sql_job_execution");
    }
    
    public static boolean confirmMigrationFromSqlScheduling(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm scheduling of migration", "In total, " + TextUtils.formatCount(executionCount, "import unit") + " will be run when this task is executed.\n\nWould you like to continue?", "migration_from_sql_job_scheduling");
    }

    /**
     * The unit here is "comparison" rather than a unit word, so the count passed in is the number
     * of comparisons to run.
     */
    public static boolean confirmDataCompareSyncExecution(Shell sh, int comparisonCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm Data Compare & Sync", "In total, " + TextUtils.formatCount(comparisonCount, "comparison") + " will be run.\n\nWould you like to continue?", "dcs_job_execution");
    }

    /**
     * This passes the same key, "dcs_job_execution", as the execution dialog above, so both
     * dialogs share whatever showOkCancel stores under that key.
     */
    public static boolean confirmDataCompareSyncScheduling(Shell sh, int comparisonCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm scheduling of Data Compare & Sync", "In total, " + TextUtils.formatCount(comparisonCount, "comparison") + " will be run when this task is executed.\n\nWould you like to continue?", "dcs_job_execution");
    }
    
    /**
     * Reschema prompts use the unit word "reschema unit" with separate execution and scheduling
     * keys.
     */
    public static boolean confirmReschemaExecution(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm reschema", "In total, " + TextUtils.formatCount(executionCount, "reschema unit") + " will be run.\n\nWould you like to continue?", "reschema_job_execution");
    }
    
    public static boolean confirmReschemaScheduling(Shell sh, int executionCount) {
        return MessageDialogs.showOkCancel(sh, "Confirm scheduling of reschema", "In total, " + TextUtils.formatCount(executionCount, "reschema unit") + " will be run when this task is executed.\n\nWould you like to continue?", "reschema_job_scheduling");
    }
}
