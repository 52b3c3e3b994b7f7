package t3.utils.bson2.migration.pipeline;

/**
 * Told how a {@link MigrationPipeline} run ended.
 */
public interface PipelineListener {

    /** The run went through all source documents. */
    void onResult(PipelineResult result);

    /** The run went through the source and found no documents. */
    void onCleared(PipelineResult result);

    /**
     * The run threw. The result holds the counts reached before that.
     */
    void onFailure(PipelineResult result, Throwable exception);

    /** A run stops early once all of its listeners are cancelled. */
    default boolean isCancelled() {
        // Not cancelled by default, so one plain listener keeps a run going to the end.
        return false;
    }
}
