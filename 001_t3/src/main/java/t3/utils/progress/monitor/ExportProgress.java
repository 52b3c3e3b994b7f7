package t3.utils.progress.monitor;

/**
 * How far an export or migration has got.
 */
public interface ExportProgress {

    /** The number of documents (or rows) handled so far. */
    long getProcessedCount();
}
