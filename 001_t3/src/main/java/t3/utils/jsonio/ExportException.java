package t3.utils.jsonio;

/**
 * Failure while reading from an export source or writing to an export target.
 */
public class ExportException extends RuntimeException {

    /**
     * Unchecked, so readers and writers need not declare it.
     */
    public ExportException(String message) {
        super(message);
    }

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExportException(Throwable cause) {
        super(cause);
    }
}
