package app.utils.docsview;

public interface LogSink {

	void flush();

	/**
	 * The default info and detail handlers only flush and drop the message unless an
	 * implementation overrides them.
	 */
	default void logInfo(String message, String title) {
		flush();
	}

	default void logDetail(String message, String title, boolean verbose) {
		flush();
	}

	void logError(final String message, final Throwable exception);

	DocumentChange getOwner();

	void setOwner(DocumentChange owner);

	/**
	 * A null argument throws NullPointerException; a null current owner just gives false.
	 */
	default boolean isOwner(DocumentChange owner) {
		return owner.equals(getOwner());
	}

	void setProgress(long soFar, long total);

	default void logDebug(String message) {
		logAtLevel(message, MessageLevel.NOLOG);
	}

	default void logAtLevel(String message, MessageLevel level) {
		logMessage(message, 0, level);
	}

	/**
	 * This does nothing by default, so logDebug and logAtLevel discard messages unless it is
	 * overridden. logAtLevel always passes line 0.
	 */
	default void logMessage(String message, int line, MessageLevel level) {
	}

	/**
	 * Logs a failure message, optionally including additional details about the failure
	 * and/or an exception that caused the failure
	 * 
	 * @param message the message
	 * @param details additional details on the failure
	 * @param e the exception object
	 */
	void logFailure(String message, String details, Throwable e);
	
	/**
	 * logException and logWithDetail pass null for the missing part, so logFailure must accept
	 * null details or a null exception.
	 */
	default void logException(String message, Throwable e) {
		logFailure(message, null, e);
	}
	
	default void logWithDetail(String message, String details) {
		logFailure(message, details, null);
	}

	void logEntry(String entry, String data);

}
