/*
 * Limits how many consumers hold a handle at once. Each submit either dispatches at once with a
 * new handle or waits in a FIFO queue. Closing a handle releases its slot and passes a fresh
 * handle to the oldest waiting consumer, so the active count never exceeds the limit. Handles are
 * chosen under a lock, but consumers are dispatched outside it.
 */
package t3.utils.progress;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

public class RateLimiter
{
    private final Object lock = new Object();
    private final int maxConcurrent;
    /**
     * Holds the handles currently out; its size is compared with maxConcurrent.
     */
    private Set<RateHandle> active = new HashSet<>();
    /**
     * Waiting consumers are served oldest first in release.
     */
    private Queue<Consumer> waiting = new ArrayDeque<>();

    public RateLimiter(int maxConcurrent)
    {
        if (maxConcurrent <= 0)
            throw new IllegalArgumentException("Out of range.");

        this.maxConcurrent = maxConcurrent;
    }

    public static RateLimiter create(int maxConcurrent, BiConsumer<RateHandle, Consumer> dispatcher)
    {
        return new CallbackRateLimiter(maxConcurrent, dispatcher);
    }

    /**
     * Consumers run on the SWT UI thread through asyncExec; once the display is disposed, the
     * dispatch does nothing.
     */
    public static RateLimiter forDisplay(int maxConcurrent, Display display)
    {
        Preconditions.checkNotNull(display);
        return create(maxConcurrent, (handle, consumer) -> {
            if (display.isDisposed())
                return;

            display.asyncExec(()-> consumer.accept(handle));
        });
    }

    /**
     * Each consumer runs as a separate executor task.
     */
    public static RateLimiter forExecutor(int maxConcurrent, ExecutorService executor)
    {
        Preconditions.checkNotNull(executor);
        return create(maxConcurrent, (handle, consumer) -> executor.submit(()-> consumer.accept(handle)));
    }

    /**
     * By default the consumer runs on the calling thread, which is the thread of submit or
     * release.
     */
    protected void dispatch(RateHandle handle, Consumer consumer)
    {
        consumer.accept(handle);
    }

    public void submit(Consumer consumer)
    {
        Preconditions.checkNotNull(consumer);
        RateHandle handle;
        synchronized (lock)
        {
            // With a limit of 2, the first two submits are dispatched and a third waits until one
            // of those handles is closed.
            if (active.size() >= maxConcurrent)
            {
                waiting.add(consumer);
                Logger.debug("Rate limit reached.");
                return;
            }

            handle = acquire();
        }

        // Dispatch happens outside the lock, so a consumer that closes its handle at once can
        // re-enter release without deadlocking.
        dispatch(handle, consumer);
    }

    /**
     * Shared by every limiter, so ids are unique across instances; the first id is 1.
     */
    static AtomicLong idCounter = new AtomicLong(0);

    /**
     * Callers must hold lock, since it changes the active set.
     */
    private RateHandle acquire()
    {
        RateHandle handle = new RateHandleImpl(this);
        handle.start();
        active.add(handle);

        return handle;
    }

    /**
     * Preconditions: the handle must be non-null and currently active; otherwise this throws.
     */
    public void release(RateHandle handle)
    {
        Preconditions.checkNotNull(handle);
        RateHandle next = null;
        Consumer consumer = null;
        synchronized (lock)
        {
            if (!active.contains(handle))
                throw new IllegalStateException("Handle is not valid (anymore).");

            active.remove(handle);

            // The freed slot is taken by a new handle under the same lock, so no concurrent submit
            // can slip in past the limit.
            if (waiting.isEmpty() == false)
            {
                consumer = waiting.poll();
                next = acquire();
            }
        }

        if (consumer != null)
        {
            dispatch(next, consumer);
        }
    }
}
