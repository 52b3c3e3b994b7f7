package t3.utils.bson2.async;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.bson2.task.TaskRunnable;
import t3.utils.ui.UiThread;

/**
 * Runs database work on a thread of its own, so the UI thread never waits for the server.
 */
public final class AsyncRunner {

	private AsyncRunner() {
	}

	/** Runs the task; an exception it throws goes to onError. */
	public static void run(Runnable task, Consumer<Throwable> onError) {
		new NamedThread(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				onError.accept(t);
			}
		}, "AsyncRunner::" + task.getClass().getSimpleName()).start();
	}

	/**
	 * Runs the task, then the follow-up, which is given the task's exception if there was one. The
	 * follow-up runs through the executor, or on the UI thread when it is null.
	 */
	public static void run(Runnable task, Executor followUpExecutor, TaskRunnable followUp) {
		new NamedThread(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				followUp.setError(t);
			}
			if (followUpExecutor == null) {
				UiThread.runLater(followUp);
			} else {
				followUpExecutor.execute(followUp);
			}
		}, "AsyncRunner::" + task.getClass().getSimpleName()).start();
	}

	public static void runAsync(Runnable task, Executor followUpExecutor, TaskRunnable followUp) {
		run(task, followUpExecutor, followUp);
	}

	/** Runs the task; an exception it throws is logged. */
	public static void runTask(Runnable task) {
		run(task, t -> Logger.error(t, "Background task failed"));
	}
}
