package t3.utils.mongo.tasks;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.TaskErrorHandler;
import t3.utils.bson2.task.TaskRunnable;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.concurrent.TaskExecutors;
import t3.utils.ui.UiThread;

/**
 * Runs tasks off the UI thread. When a task fails, the error handler is told first; then the
 * follow-up gets the error (null on success) and runs on the UI thread.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    /**
     * Runs the task in the background; then the consumer gets the error, or null on success (on the
     * worker).
     */
    public static void runInBackground(Runnable task, Consumer errorHandler) {
        // Only this task is queued on the query executor; the error handler here runs on the
        // worker thread, not the UI thread.
        TaskExecutors.QUERY_EXECUTOR.submit(() -> {
            Throwable error = null;
            try {
                task.run();
            } catch (Throwable e) {
                Logger.error(e, "Background task failed");
                error = e;
            }
            // Called on success too, with null, so a handler must treat null as success.
            if (errorHandler != null) {
                errorHandler.accept(error);
            }
        });
    }

    /** The task with its error handling and follow-up, to be run by the caller's executor. */
    public static Runnable toRunnable(Runnable task, TaskErrorHandler handler, TaskRunnable callback) {
        // Without progress mode the follow-up runs once, after everything, with the total affected
        // count already set.
        return () -> runAll(List.of(task), handler, callback, false);
    }

    public static Future submit(ExecutorService executor, Runnable task, TaskErrorHandler handler, TaskRunnable callback) {
        return executor.submit(toRunnable(task, handler, callback));
    }

    public static void execute(AbstractTask task, TaskErrorHandler handler, TaskRunnable callback) {
        submit(TaskExecutors.QUERY_EXECUTOR, task, handler, callback);
    }

    /**
     * Runs the tasks one after the other in one background job; the first failure ends it. The
     * follow-up also runs after each task, as progress, with the count so far.
     */
    public static void executeAll(List tasks, TaskErrorHandler handler, TaskRunnable callback) {
        // The cast is unchecked. An element that is not a Runnable fails in the loop inside the
        // try, and is reported like any task failure.
        TaskExecutors.QUERY_EXECUTOR.submit(() -> runAll((List<Runnable>) tasks, handler, callback, true));
    }

    private static void runAll(List<Runnable> tasks, TaskErrorHandler handler, TaskRunnable callback, boolean progress) {
        Throwable error = null;
        long affected = 0;
        try {
            for (Runnable task : tasks) {
                task.run();
                // Only AbstractTask instances add to the count. Plain Runnables count as 0.
                if (task instanceof AbstractTask && callback != null) {
                    affected += ((AbstractTask) task).getAffectedCount();
                    if (!progress) {
                        callback.setAffectedCount(affected);
                    }
                }
                if (progress && callback != null) {
                    // This copies the total as it stands now, so a progress report queued earlier
                    // keeps its own number.
                    long count = affected;
                    // In progress mode the follow-up runs once per finished task, and once more at
                    // the end with the error.
                    UiThread.runLater(() -> {
                        callback.setError(null);
                        callback.setAffectedCount(count);
                        callback.run();
                    });
                }
            }
        } catch (Throwable e) {
            Logger.error(e, "Background task failed");
            error = e;
        }
        Throwable failure = error;
        if (failure != null && handler != null) {
            // This is posted before the follow-up, so the handler hears of the failure first.
            UiThread.runLater(() -> handler.onTaskFailed(failure));
        }
        if (callback != null) {
            // In progress mode the last count stays as set by the last progress report.
            UiThread.runLater(() -> {
                callback.setError(failure);
                callback.run();
            });
        }
    }
}
