package t3.utils.bson2.tasks;

import java.util.function.Consumer;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Runs onSuccess once the task is done, or hands the task's error to onError.
 */
public class RunnableCallback extends TaskRunnable {

	private final Runnable onSuccess;
	private final Consumer onError;

	public RunnableCallback(Runnable onSuccess, Consumer onError) {
		this.onSuccess = onSuccess;
		this.onError = onError;
	}

	/**
	 * The task reports how many items it handled; onSuccess takes no count.
	 */
	public void onComplete(long count) {
	}

	@Override
	public void run() {
		// An error wins over success, and a null callback is skipped.
		if (hasError()) {
			if (onError != null) {
				onError.accept(getError());
			}
		} else if (onSuccess != null) {
			onSuccess.run();
		}
	}
}
