package t3.utils;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Callbacks on futures and tasks run on threads of their own. Callbacks run on the thread that
 * completes the future.
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /** Calls success with the result, or failure with the error. */
    public static <T> void addCallbacks(ListenableFuture<T> future, Consumer<T> success, Consumer<Throwable> failure) {
        // A cancelled future reaches failure with a CancellationException. With the direct
        // executor, a future that is already done runs the callback at once on the calling thread.
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                success.accept(result);
            }

            @Override
            public void onFailure(Throwable t) {
                failure.accept(t);
            }
        }, MoreExecutors.directExecutor());
    }

    public static <T> void addCallback(ListenableFuture<T> future, Consumer<T> success, Consumer<Throwable> failure) {
        addCallbacks(future, success, failure);
    }

    /** Calls success with the result; an error is logged. */
    public static <T> void addCallback(ListenableFuture<T> future, Consumer<T> success) {
        addCallbacks(future, success, t -> Logger.error(t, "Background task failed"));
    }

    public static <T> void onSuccess(ListenableFuture<T> future, Consumer<T> success) {
        addCallback(future, success);
    }

    public static <T> void onResult(ListenableFuture<T> future, Consumer<T> success) {
        addCallback(future, success);
    }

    /** Runs the task on a new thread of the given name. */
    public static <T> ListenableFuture<T> submit(Callable<T> task, String threadName) {
        ListenableFutureTask<T> future = ListenableFutureTask.create(task);
        // Exceptions thrown by the task end up in the returned future, not in the thread's
        // handler. The thread inherits the daemon status of the calling thread.
        new NamedThread(future, threadName).start();
        return future;
    }
}
