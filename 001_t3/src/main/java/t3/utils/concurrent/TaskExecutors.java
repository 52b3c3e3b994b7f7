package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;

/**
 * The thread pools background work runs on: one for queries, one for data transfers, so a long
 * transfer never holds up a query.
 */
public final class TaskExecutors {

    /**
     * A cached pool has no upper bound: it reuses idle threads and starts a new one whenever none
     * is free.
     */
    public static final ExecutorService QUERY_EXECUTOR = Executors.newCachedThreadPool(NamedThread.threadFactory("Query"));

    public static final ExecutorService TRANSFER_EXECUTOR = Executors.newCachedThreadPool(NamedThread.threadFactory("Transfer"));

    private TaskExecutors() {
    }
}
