package app.utils.docsview;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import t3.utils.background.ResourceCleaner;

/**
 * Watches a submitted task until it ends, so that a failure the task throws (rather than reports
 * to its listeners) still reaches the log sink of the operation.
 */
public final class TaskTracker {

	private TaskTracker() {
	}

	/**
	 * A cancelled task is not reported as a failure. The sink is flushed when the task ends.
	 */
	public static void track(LogSink sink, DocumentViewHooks task, Future<?> future, DocumentChange operation) {
		// future.get blocks until the task ends, so the wait runs on a pool thread.
		ResourceCleaner.cachedExecutor.submit(() -> {
			try {
				future.get();
			} catch (CancellationException e) {
				Logger.debug("Task of operation {} was cancelled", operation);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that the blocked get cleared.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// The cause is logged, not the ExecutionException that wraps it.
				Logger.error(e.getCause(), "Task of operation {} failed", operation);
				sink.logException("Operation failed", e.getCause());
			} finally {
				sink.flush();
			}
		});
	}
}
