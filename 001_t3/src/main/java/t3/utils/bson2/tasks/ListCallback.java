package t3.utils.bson2.tasks;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the listed names and the time of the listing to onSuccess, or the task's error to onError.
 */
public class ListCallback extends TaskRunnable {

	private final BiConsumer onSuccess;
	private final Consumer onError;
	/**
	 * Volatile: the task sets these on its thread before run() reads them on another. Either stays
	 * null if the task never reports it.
	 */
	private volatile Date timestamp;
	private volatile List list;

	public ListCallback(BiConsumer onSuccess, Consumer onError) {
		this.onSuccess = onSuccess;
		this.onError = onError;
	}

	public void onTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void onList(List list) {
		this.list = list;
	}

	@Override
	public void run() {
		// An error wins, so onSuccess is not called even if a list arrived. A null callback is
		// skipped.
		if (hasError()) {
			if (onError != null) {
				onError.accept(getError());
			}
		} else if (onSuccess != null) {
			onSuccess.accept(list, timestamp);
		}
	}
}
