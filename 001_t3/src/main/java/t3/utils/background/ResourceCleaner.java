/*
 * Owns two shared executors created when the class loads: a cached pool for work that should start
 * at once, and a fixed pool whose size comes from AppProperties. shutdownAll stops both with
 * shutdownNow, which interrupts running tasks and discards queued ones without waiting.
 */
package t3.utils.background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;
import t3.utils.appprops.AppProperties;

public final class ResourceCleaner
{
    private static final int poolSize = AppProperties.getInstance().getMaxNumBackOps();
    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool(NamedThread.threadFactory("immediate background worker thread"));
    public static final ExecutorService fixedExecutor = Executors.newFixedThreadPool(poolSize, NamedThread.threadFactory("pooled background worker thread"));

    public static void shutdownAll()
    {
        cachedExecutor.shutdownNow();
        fixedExecutor.shutdownNow();
    }
}
