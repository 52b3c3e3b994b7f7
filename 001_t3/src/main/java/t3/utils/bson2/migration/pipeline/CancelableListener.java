package t3.utils.bson2.migration.pipeline;

/**
 * Passes a run's outcome on to another listener until it is cancelled; after that nothing is
 * passed on, and the run stops if no other listener wants it.
 */
public class CancelableListener implements PipelineListener {

    private final PipelineListener delegate;
    /**
     * Volatile so a cancel from another thread is seen at the pipeline's next check.
     */
    private volatile boolean cancelled;

    public CancelableListener(PipelineListener delegate) {
        this.delegate = delegate;
    }

    public void cancel() {
        // Cancelling cannot be undone.
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onResult(PipelineResult result) {
        // Checked again at delivery, so a cancel that comes after the read finished still
        // suppresses the outcome.
        if (!cancelled) {
            delegate.onResult(result);
        }
    }

    @Override
    public void onCleared(PipelineResult result) {
        if (!cancelled) {
            delegate.onCleared(result);
        }
    }

    @Override
    public void onFailure(PipelineResult result, Throwable exception) {
        if (!cancelled) {
            delegate.onFailure(result, exception);
        }
    }
}
