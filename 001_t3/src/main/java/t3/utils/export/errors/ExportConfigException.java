package t3.utils.export.errors;

/**
 * The export settings do not fit the data being exported.
 */
public class ExportConfigException extends Exception {

    public ExportConfigException(String message) {
        super(message);
    }

    public ExportConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
