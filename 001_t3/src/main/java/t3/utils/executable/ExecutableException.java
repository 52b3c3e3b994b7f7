package t3.utils.executable;

import com.google.common.base.Strings;

/**
 * Carries which source failed and at which path, so callers can report both.
 */
public class ExecutableException extends Exception {
    private final ExecutableSource source;
    private final String path;

    public ExecutableException(ExecutableSource source, String message) {
        this(source, null, message);
    }

    public ExecutableException(ExecutableSource source, String path, String message) {
        super(message);
        this.source = source;
        // A null path is stored as an empty string, so getPath() never returns null.
        this.path = Strings.nullToEmpty(path).trim();
    }

    public ExecutableException(ExecutableSource source, String path, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
        this.path = Strings.nullToEmpty(path).trim();
    }

    /**
     * @return the source option that failed or null of the source could not be determined
     */
    public ExecutableSource getSource() {
        return source;
    }

    /**
     * @return the target path that failed or an empty string if the path is unknown
     */
    public String getPath() {
        return path;
    }
}
