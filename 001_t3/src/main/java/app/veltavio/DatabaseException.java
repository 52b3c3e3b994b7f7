package app.veltavio;

/**
 * Unchecked wrapper for errors reported by a SQL database or its driver.
 */
public class DatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param operation what was being done, e.g. "SQL query"
     * @param sql the statement or argument involved, may be empty
     * @param cause the driver error
     */
    public DatabaseException(String operation, String sql, Throwable cause) {
        // An empty or null sql leaves out the colon part; "SQL query", "SELECT 1" and a cause
        // message "timeout" give "SQL query failed: SELECT 1", a newline and "timeout".
        super(operation + " failed" + (sql == null || sql.isEmpty() ? "" : ": " + sql)
                + (cause == null || cause.getMessage() == null ? "" : "\n" + cause.getMessage()), cause);
    }
}
