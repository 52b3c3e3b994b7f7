/*
 * Pairs a submitted runnable with the future returned to the submitter; LatestRunExecutor
 * completes it, fails it or cancels it.
 */
package t3.utils.progress;

import java.util.concurrent.CompletableFuture;

class PendingRun
{
    public final Runnable task;
    public final CompletableFuture future = new CompletableFuture();

    PendingRun(Runnable task)
    {
        this.task = task;
    }
}
