package app.utils.connman;

/**
 * Thrown when a connection to a server cannot be opened or used.
 */
public class ConnectionException extends Exception {

	public ConnectionException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause, so its stack trace stays available.
	 */
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
