package t3.utils.sqlexport;

import java.util.concurrent.Future;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * A started export of one unit: its completion, its current progress, and a way to cancel it.
 */
public final class ExportExecution {

    private final Future completion;
    private final ProgressSupplier progress;
    private final Runnable cancel;
    private final SqlRecordSession session;

    /** The export into the given target. */
    public ExportExecution(ExportTarget target, ProgressSupplier progress) {
        this.completion = target.getCompletion();
        this.progress = progress;
        // Cancelling only marks the target, and the export stops at its next document.
        this.cancel = target::cancel;
        // The record session is read once, when the execution is created.
        this.session = target.getSession().getRecordSession();
    }

    /** The record session of the target, with its log. */
    public SqlRecordSession getSession() {
        return session;
    }

    /** Same as {@link #getCompletion()}: completes with the reverse statements. */
    public Future getResult() {
        // This is the same future as the completion; it also completes after a failure or a
        // cancel.
        return completion;
    }

    /** Completes with the export target's result. */
    public Future getCompletion() {
        return completion;
    }

    public ProgressSnapshot getProgress() {
        return progress.snapshot();
    }

    public void cancel() {
        cancel.run();
    }
}
