package app.utils.connman;

/**
 * Called when the user cancels a running connection task.
 */
@FunctionalInterface
public interface CancelCallback {
	/**
	 * ConnectionContext runs it when Cancel is pressed during the task or when the dialog closes
	 * before the task finished.
	 */
	void cancelled();
}
