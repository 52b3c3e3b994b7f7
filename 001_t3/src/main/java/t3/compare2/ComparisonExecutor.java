/*
 * Subclasses implement starting a comparison, with or without options, and cancelling it, while
 * every instance hands out the same static pool.
 */
package t3.compare2;

import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;
import app.utils.connman.MongoConnection;

/**
 * Provides access to a shared ExecutorService and declares how comparisons are started and cancelled.
 */
public abstract class ComparisonExecutor {
    /**
     * One pool of four named threads is made when the class loads and shared by all subclasses, so
     * at most four submitted tasks run at once across every comparer.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, NamedThread.threadFactory("DataComp.executor"));

    public abstract void startComparison(MongoConnection source, MongoConnection target, ComparisonSet comparisonSet);

    public abstract void startComparisonWithOptions(MongoConnection source, MongoConnection target, ComparisonSet comparisonSet, boolean oneToOneComparison, String comment, Instant started);

    public abstract void cancel();

    public ExecutorService getExecutor() {
        return executor;
    }
}
