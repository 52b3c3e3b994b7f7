package app.utils.connman;

/**
 * Called when a connection task has finished, whatever its outcome.
 */
@FunctionalInterface
public interface CompletionCallback {
	/**
	 * Each registration runs at most once, because the list is cleared when the callbacks run.
	 */
	void completed();
}
