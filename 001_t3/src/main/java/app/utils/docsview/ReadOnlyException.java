package app.utils.docsview;

/**
 * Thrown by a write task started while the editor is read-only.
 */
public class ReadOnlyException extends Exception {

	/**
	 * Checked, so every caller that starts a write has to deal with the refusal.
	 */
	public ReadOnlyException(String message) {
		super(message);
	}
}
