package t3.utils.mongo.cursor;

import t3.utils.QueryTask;

/**
 * Told how a cursor task ended; exactly one of the methods is called once per run, on the worker
 * thread.
 */
public interface CursorListener {

    /** The documents were read into the query's results. */
    void onFinished(QueryTask query);

    /** The run was cancelled before it finished. */
    void onStopped(QueryTask query);

    /**
     * Called only when the run failed and was not cancelled.
     */
    void onError(QueryTask query, Throwable error);
}
