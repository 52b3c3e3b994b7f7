package app.utils.typescript;

/**
 * Thrown when the TypeScript engine or one of its calls fails.
 */
public class TypeScriptException extends Exception {

	private static final long serialVersionUID = 1L;

	public TypeScriptException(String message) {
		super(message);
	}

	/**
	 * Keeps the engine error as cause, as failed language service calls do.
	 */
	public TypeScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
