package t3.utils.m.console;

/**
 * Told when an {@link ErrorSource} has parsed its text again.
 */
@FunctionalInterface
public interface ErrorListener {
	/**
	 * Runs on the UI thread, only after a parse that did not throw.
	 */
	void onErrorsChanged();
}
