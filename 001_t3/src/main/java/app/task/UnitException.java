package app.task;

/**
 * Thrown when a saved task or job cannot be read back, e.g. for an unknown file version.
 */
public class UnitException extends RuntimeException {

	/**
	 * Unchecked, so code reading saved tasks need not declare it. Only a message is kept, with no
	 * cause.
	 */
	public UnitException(String message) {
		super(message);
	}
}
