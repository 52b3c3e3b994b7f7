package t3.tools;

/**
 * A MongoDB command line tool was found but cannot be used, e.g. it does not run or its version
 * cannot be read.
 */
public class ToolException extends RuntimeException {

    public ToolException(String message) {
        super(message);
    }

    public ToolException(String message, Throwable cause) {
        super(message, cause);
    }
}
