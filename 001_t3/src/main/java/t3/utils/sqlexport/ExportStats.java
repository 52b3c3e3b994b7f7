package t3.utils.sqlexport;

import java.time.Duration;

/**
 * Carries runtime statistics for a data export operation.
 * <p>
 * This class tracks:
 * <ul>
 *   <li>Total records processed</li>
 *   <li>Total duration of execution</li>
 *   <li>Number of SQL statements executed</li>
 *   <li>Total affected rows reported by the database</li>
 * </ul>
 *
 */
public class ExportStats {

    /**
     * The number of records processed during the export.
     */
    private final long recordCount;

    /**
     * The total duration of the export operation.
     */
    private final Duration duration;

    /**
     * The total number of SQL statements executed.
     */
    private final long statementCount;

    /**
     * The total number of affected rows (the written byte count for script exports).
     */
    private final long affectedRows;

    /**
     * Creates a new statistics object from millisecond duration and other metrics.
     *
     * @param recordCount    the number of records exported
     * @param durationMillis the duration of the export in milliseconds
     * @param statementCount the total number of SQL statements executed
     * @param affectedRows   the total number of rows affected
     */
    public ExportStats(long recordCount, long durationMillis, long statementCount, long affectedRows) {
        // Converts the millisecond count; 1500 becomes a Duration of 1.5 seconds.
        this(recordCount, Duration.ofMillis(durationMillis), statementCount, affectedRows);
    }

    /**
     * Creates a new statistics object using a {@link Duration} for timing.
     *
     * @param recordCount    the number of records exported
     * @param duration       the total time taken
     * @param statementCount the total number of SQL statements executed
     * @param affectedRows   the total number of rows affected
     */
    public ExportStats(long recordCount, Duration duration, long statementCount, long affectedRows) {
        // Nothing is checked; negative counts or a null duration are stored as given. All fields
        // are final, so each instance is a fixed snapshot and the exports build a new one on every
        // getStats call.
        this.recordCount = recordCount;
        this.duration = duration;
        this.statementCount = statementCount;
        this.affectedRows = affectedRows;
    }

    /**
     * Returns the number of processed records.
     *
     * @return the record count
     */
    public long getRecordCount() {
        return recordCount;
    }

    /**
     * Returns the duration of the export.
     *
     * @return the elapsed time
     */
    public Duration getDuration() {
        return duration;
    }

    /**
     * Returns the number of SQL statements executed.
     *
     * @return the statement count
     */
    public long getStatementCount() {
        return statementCount;
    }

    /**
     * Returns the number of rows affected by the executed statements.
     *
     * @return the affected row count
     */
    public long getAffectedRows() {
        return affectedRows;
    }
}
