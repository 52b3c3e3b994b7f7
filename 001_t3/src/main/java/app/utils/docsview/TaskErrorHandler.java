package app.utils.docsview;

/**
 * Told when a background task fails before its follow-up could run.
 */
@FunctionalInterface
public interface TaskErrorHandler {

	/**
	 * error is the failure that the task threw.
	 */
	void onTaskFailed(Throwable error);
}
