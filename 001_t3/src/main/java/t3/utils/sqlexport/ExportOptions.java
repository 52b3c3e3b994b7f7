package t3.utils.sqlexport;

import java.time.Duration;

/**
 * Holds settings and the accumulated statistics of a data export operation.
 *
 */
public class ExportOptions {

    /**
     * The batch size.
     */
    private final int batchSize;

    /**
     * The interval duration.
     */
    private final Duration interval;

    /**
     * The limit value.
     */
    private final long limit;

    /**
     * The maximum number of records.
     */
    private final long maxRecords;

    /**
     * The statistics of the current export session.
     */
    private final ExportStats stats;

    /**
     * Constructs a configuration block for export processing.
     *
     * @param batchSize   the batch size
     * @param interval    the interval duration
     * @param limit       the limit value
     * @param maxRecords  the maximum number of records
     * @param stats       the export statistics
     */
    public ExportOptions(int batchSize, Duration interval, long limit, long maxRecords, ExportStats stats) {
        // Nothing is validated; zero or negative sizes and limits and a null interval are kept as
        // given.
        this.batchSize = batchSize;
        this.interval = interval;
        this.limit = limit;
        this.maxRecords = maxRecords;
        // The stats reference is fixed here, and ExportStats is immutable, so it never reflects
        // progress made after construction.
        this.stats = stats;
    }

    /**
     * Returns the configured batch size.
     *
     * @return the batch size
     */
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Returns the configured export interval.
     *
     * @return the interval duration
     */
    public Duration getInterval() {
        return interval;
    }

    /**
     * Returns the configured limit value.
     *
     * @return the limit
     */
    public long getLimit() {
        return limit;
    }

    /**
     * Returns the maximum number of records.
     *
     * @return the record cap
     */
    public long getMaxRecords() {
        return maxRecords;
    }

    /**
     * Returns the export statistics.
     *
     * @return the export statistics
     */
    public ExportStats getStats() {
        return stats;
    }
}
