package t3.utils.bson2.tasks;

import java.util.function.Consumer;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Keeps the result a task reports and hands it to onSuccess, or the task's error to onError.
 */
public class SuccessFailureCallback extends TaskRunnable {

	private final Consumer onSuccess;
	private final Consumer onError;
	/**
	 * Volatile: set on the task's thread and read in run(). Null when the task reports no result.
	 */
	private volatile Object result;

	public SuccessFailureCallback(Consumer onSuccess, Consumer onError) {
		this.onSuccess = onSuccess;
		this.onError = onError;
	}

	public void onResult(Object result) {
		this.result = result;
	}

	@Override
	public void run() {
		// An error wins and the result is then not handed on; a null callback is skipped.
		if (hasError()) {
			if (onError != null) {
				onError.accept(getError());
			}
		} else if (onSuccess != null) {
			onSuccess.accept(result);
		}
	}
}
