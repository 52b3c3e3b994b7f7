/*
 * Immutable pair of counts that MigrationPipeline passes to listeners: the documents the reader
 * read, and the documents the sink reported as skipped during writes and the flush.
 */
package t3.utils.bson2.migration.pipeline;

/**
 * The counts of one {@link MigrationPipeline} run.
 */
public class PipelineResult {

    private final long documentsRead;
    private final int documentsSkipped;

    public PipelineResult(long documentsRead, int documentsSkipped) {
        this.documentsRead = documentsRead;
        this.documentsSkipped = documentsSkipped;
    }

    public long getDocumentsRead() {
        return documentsRead;
    }

    public int getDocumentsSkipped() {
        return documentsSkipped;
    }
}
