/*
 * A task that compares and syncs collection pairs between a source and a target connection,
 * wrapping a DcsUnit that holds the ComparisonSet. executeAt looks up both connection infos, then,
 * inside work passed to SwtHelper.asyncExecIfAlive, connects the source and, in its callback, the
 * target, and finally starts the comparison with both connections, the task name and the run time.
 * For edit and delete, a set of more than 20 comparisons shows a memory warning dialog instead of
 * the usual confirmation. toMap persists the unit under "comparisonSet" with the "VERSION" key.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.compare2.ComparisonExecutor;
import t3.compare2.ComparisonSet;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.utils.widgets.SwtHelper;
import t3.utils.export.importunit.DcsUnit;
import t3.utils.state.State;

public final class DataCompareTask extends Task {

    private static final int VERSION = 1;
    /**
     * The persisted unit; getComparisonSet and every connection lookup read through it.
     */
    private final DcsUnit comparisonSet;

    private static final String TYPE_NAME = "DCSTask";

    public DataCompareTask(final String title, final DcsUnit comparisonSet) {
        super(title);
        this.comparisonSet = comparisonSet;
    }

    /**
     * Restores the unit with ImportUnit.create using the "DCSUnit" kind; other versions throw, and
     * a missing VERSION key fails when unboxed.
     */
    protected DataCompareTask(final Map doc) {
        super(doc);

        int version = (Integer)doc.get( "VERSION" );
        if (version == VERSION) {
            this.comparisonSet = (DcsUnit)ImportUnit.create("DCSUnit", (Map)doc.get("comparisonSet") );
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    public TaskType getTaskType() {
        return TaskType.DCS;
    }

    public ComparisonSet getComparisonSet() {
        return this.comparisonSet.getComparisonSet();
    }

    @Override
    public List getConnectionIds() {
        final List ids = ImmutableList.of( this.comparisonSet.getSourceConnectionId(), this.comparisonSet.getTargetConnectionId() );
        return ids;
    }

    /**
     * Opens the compare tab only when canExecute allows; otherwise returns without any message.
     */
    @Override
    public void execute() {

        if (this.canExecute()) {
            TabManager tm = TabManager.getInstance();
            tm.openCompareSyncTab(this);
        }
    }

    @Override
    public boolean canEdit(final Shell shell) {

        {
            // Above 20 pairs the warning dialog decides alone: the first button, index 0, returns
            // true, anything else returns false, and the standard confirmation is skipped. With
            // exactly 20 pairs the standard confirmation runs instead.
            int nSize = this.comparisonSet.getComparisonSet().getComparisons().size();
            if (nSize > 20) {
                final String msg = "You're about to compare " + nSize + " collection pairs at once."
                        + " That many comparisons could cause DataDesk to run out of memory"
                        + " if the collections are very large and/or your computer has a limited amount of RAM."
                        + "\n\n"
                        + "Do you want to proceed anyway?";

                int nYes = 0;
                int dialogResult = MessageDialogs.showOptionDialogWithDefault( shell, "High number of comparisons", msg, MessageDialog.QUESTION, "ComparisonTab_many_comparisons_at_once_warning", new String[] {"Yes, run comparisons", IDialogConstants.CANCEL_LABEL}, nYes, 1);
                return dialogResult == nYes;
            }

        }

        return JobConfirmations.confirmDataCompareSyncExecution( shell, this.comparisonSet.getComparisonSet().getComparisons().size() );
    }

    @Override
    public boolean canDelete( Shell shell ) {

        {
            // Same threshold as canEdit with scheduling wording and its own dialog key; for
            // example, 25 pairs shows this dialog, while 20 goes to the standard scheduling
            // confirmation.
            int nSize = this.comparisonSet.getComparisonSet().getComparisons().size();
            if (nSize > 20) {
                final String msg = "When executed, this task will compare " + nSize + " collection pairs at once."
                        + " That many comparisons could cause DataDesk to run out of memory"
                        + " if the collections are very large and/or your computer has a limited amount of RAM."
                        + "\n\n"
                        + "Do you want to proceed anyway?";

                int nYes = 0;
                int dialogResult = MessageDialogs.showOptionDialogWithDefault( shell, "High number of comparisons", msg, MessageDialog.QUESTION, "dcs_job_scheduling_many_units", new String[] {"Yes, schedule comparisons", IDialogConstants.CANCEL_LABEL}, nYes, 1);
                return dialogResult == nYes;
            }

        }

        return JobConfirmations.confirmDataCompareSyncScheduling(shell, this.comparisonSet.getComparisonSet().getComparisons().size());
    }

    @Override
    public void executeAt(final Instant nextRun) {

        if (!this.canRun()) {
            return;
        }

        // The executor and both connection infos are fetched before the asynchronous step, so they
        // reflect the connection ids at call time.
        final ComparisonExecutor comparisonExecutor = AppWindow.current().createCompareHost();

        final Shell shell = AppWindow.current().getShell();
        final MongoConnectionInfo sourceInfo = ConnectionManager.getInstance().findConnection( this.comparisonSet.getSourceConnectionId() );
        final MongoConnectionInfo targetInfo = ConnectionManager.getInstance().findConnection( this.comparisonSet.getTargetConnectionId() );
        // The nesting fixes the order: the target is connected only after the source connection
        // succeeded, and the comparison starts only once both connections exist.
        SwtHelper.asyncExecIfAlive(shell, () -> {
            connectSourceAndRun(shell, sourceInfo, (sourceConnection) -> {
                connectTargetAndRun(shell, targetInfo, (targetConnection) -> {
                    comparisonExecutor.startComparisonWithOptions(sourceConnection, targetConnection, this.comparisonSet.getComparisonSet(), false, this.getName(), nextRun);
                });
            });
        });
    }

    /**
     * A failure to connect is shown as a source error on the display. Failures of the target step
     * never reach this catch, because connectTargetAndRun catches its own exceptions.
     */
    private void connectSourceAndRun(Shell shell, MongoConnectionInfo sourceInfo, final Consumer<MongoConnection> f) {

        try {
            MongoConnection sourceConnection = ConnectionManager.getInstance().getConnectionBackend().connectSimple(sourceInfo);
            f.accept(sourceConnection);
        } catch (Exception ex) {
            SwtHelper.asyncExecOnDisplay(shell.getDisplay(), () -> {
                MessageDialogs.showErrorWithCause(shell, "Failed to Connect", "Failed to Connect to Source", ex);
            });
        }
    }

    /**
     * Exceptions from the comparison start, which runs inside f, are also caught here and reported
     * as a target connection failure.
     */
    private void connectTargetAndRun(Shell shell, MongoConnectionInfo targetInfo, final Consumer<MongoConnection> f) {

        try {
            MongoConnection targetConnection = ConnectionManager.getInstance().getConnectionBackend().connectSimple(targetInfo);
            f.accept(targetConnection);
        } catch (Exception ex) {
            SwtHelper.asyncExecOnDisplay(shell.getDisplay(), () -> {
                MessageDialogs.showErrorWithCause(shell, "Failed to Connect", "Failed to Connect to Target", ex);
            });
        }
    }

    /**
     * Writes the upper-case "VERSION" key that the Map constructor reads back.
     */
    @Override
    protected Map toMap() {
        Map doc = super.toMap();
        doc.put( "VERSION", VERSION );
        doc.put( "comparisonSet", this.comparisonSet.toMap() );

        return doc;
    }

    public DataCompareTask getTypedSelf() {
        DataCompareTask dup = (DataCompareTask)super.copy();
        return dup;
    }

    @Override
    public String describe() {
        return "Data Compare & Sync" + "\n\n" + this.comparisonSet.describe();
    }

    @Override
    public State getState() {
        return new DataCompareTaskType(this);
    }

    @Override
    public Task copy() {
        return this.getTypedSelf();
    }
}
