/*
 * Checked exception built from a message; its cause-taking constructor is private.
 */
package t3.utils.json;

public final class JsonParseException extends Exception {

	private JsonParseException(Throwable cause) {
		super(cause);
	}

	public JsonParseException(String message) {
		super(message);
	}
}
