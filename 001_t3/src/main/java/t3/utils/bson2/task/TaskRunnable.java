package t3.utils.bson2.task;

/**
 * Follow-up of a background task. The runner hands it the task's error (null on success) and
 * then runs it, usually on the UI thread.
 */
public abstract class TaskRunnable implements Runnable {

	/**
	 * Volatile because the runner sets it on the task's thread and run() reads it on another.
	 */
	private volatile Throwable error;

	/** Documents the task changed, set by the runner from AbstractTask.getAffectedCount() before run(). */
	protected long affectedCount;

	public void setAffectedCount(long affectedCount) {
		this.affectedCount = affectedCount;
	}

	public void setError(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}

	public Throwable getFailure() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}

	public boolean hasFailed() {
		return error != null;
	}

	public boolean isFailed() {
		return error != null;
	}

	/**
	 * The error's message, or its class name when it has no message; null without an error.
	 */
	public String getErrorMessage() {
		if (error == null) {
			return null;
		}
		// Never null while there is an error: an exception without a message, e.g. a bare
		// NullPointerException, gives its class name.
		return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
	}
}
