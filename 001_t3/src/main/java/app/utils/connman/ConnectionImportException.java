package app.utils.connman;

/**
 * Thrown when the contents of a file of another tool cannot be read as connections.
 */
public class ConnectionImportException extends Exception {

	public ConnectionImportException(Throwable cause) {
		super(cause);
	}

	/**
	 * The parameter order is the reverse of Exception's: cause first, then message.
	 */
	public ConnectionImportException(Throwable cause, String message) {
		super(message, cause);
	}
}
