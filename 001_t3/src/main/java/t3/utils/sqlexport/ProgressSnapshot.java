package t3.utils.sqlexport;

import java.time.Duration;

import t3.utils.progress.monitor.ExportProgress;

/**
 * The progress of one running export at one moment.
 */
public final class ProgressSnapshot {

    private final int percent;
    private final Duration elapsedTime;
    private final long total;
    private final long processed;
    private final ExportProgress progress;

    /**
     * Values are stored as given; nothing checks that processed stays within total.
     */
    public ProgressSnapshot(int percent, Duration elapsedTime, long total, long processed, ExportProgress progress) {
        this.percent = percent;
        this.elapsedTime = elapsedTime;
        this.total = total;
        this.processed = processed;
        // The snapshot's numbers are fixed, but the progress object is kept as it was passed in.
        this.progress = progress;
    }

    /** 0 to 100; 0 while the total is not known yet. */
    public int getPercent() {
        return percent;
    }

    public Duration getElapsedTime() {
        return elapsedTime;
    }

    /** The number of source documents, or 0 while it is not known. */
    public long getTotal() {
        return total;
    }

    public long getProcessed() {
        return processed;
    }

    public ExportProgress getProgress() {
        return progress;
    }
}
