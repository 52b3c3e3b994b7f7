/*
 * Collapses bursts of submitted runnables so that only the newest one waiting gets run. Each
 * submit puts its run into a single pending slot, cancels the future of any run it displaces, and
 * schedules a drain on a shared pool of daemon threads. A drain takes the slot under a lock, so
 * each instance runs at most one runnable at a time.
 */
package t3.utils.progress;

import com.mongodb.internal.thread.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.exception.NullArgumentException;

public class LatestRunExecutor
{
    /**
     * Shared by all instances; the cached pool creates threads on demand.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new DaemonThreadFactory("Acme." + LatestRunExecutor.class.getSimpleName()));
    private final Object lock = new Object();
    private final Object submitLock = new Object();
    private final AtomicReference<PendingRun> pending = new AtomicReference<>();

    // runs only the most recently submitted task; older pending ones were cancelled on submit
    private void runLatest()
    {
        // For example, if A and B are submitted before any drain runs, A's future is cancelled and
        // only B runs, and the second drain finds the slot empty and returns.
        PendingRun process;
        synchronized (lock)
        {
            process = pending.getAndSet(null);
            if (process == null)
                return;

            try
            {
                process.task.run();
                process.future.complete(null);
            }
            catch (Exception e)
            {
                // Only Exception is caught; an Error thrown by the task leaves the future
                // incomplete.
                process.future.completeExceptionally(e);
            }
        }

        // Runs again after the lock is released, to pick up a run submitted while the previous one
        // was executing.
        runLatest();
    }

    public Future submit(Runnable runnable)
    {
        if (runnable == null)
            throw new NullArgumentException();

        final PendingRun run = new PendingRun(runnable);

        synchronized (submitLock)
        {
            var existing = pending.getAndSet(run);
            if (existing != null)
                existing.future.cancel(false);

            executor.submit(this::runLatest);
        }

        return run.future;
    }
}
