package t3.utils.json;

/**
 * Checked parse error that carries a message.
 */
public final class JsonParseException2 extends Exception {

	/**
	 * Only the message constructor is public.
	 */
	private JsonParseException2(Throwable cause) {
		super(cause);
	}

	public JsonParseException2(String message) {
		super(message);
	}
}
