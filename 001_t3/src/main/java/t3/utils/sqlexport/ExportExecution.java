package t3.utils.sqlexport;

import java.util.concurrent.Future;

/**
 * A started export of one unit: its completion, its current progress, and a way to cancel it.
 */
public final class ExportExecution {

    private final Future completion;
    private final ProgressSupplier progress;
    private final Runnable cancel;

    public ExportExecution(Future completion, ProgressSupplier progress, Runnable cancel) {
        this.completion = completion;
        this.progress = progress;
        this.cancel = cancel;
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
