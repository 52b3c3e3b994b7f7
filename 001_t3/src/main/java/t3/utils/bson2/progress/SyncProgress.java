package t3.utils.bson2.progress;

/**
 * The counts of a document synchronisation: documents written, removed, and left alone because
 * they had changed on both sides.
 */
public class SyncProgress {

    private final int syncedCount;
    private final int removedCount;
    private final int conflictCount;

    /**
     * Immutable; the counts are set once here and never change.
     */
    public SyncProgress(int syncedCount, int removedCount, int conflictCount) {
        this.syncedCount = syncedCount;
        this.removedCount = removedCount;
        this.conflictCount = conflictCount;
    }

    public int getSyncedCount() {
        return syncedCount;
    }

    public int getRemovedCount() {
        return removedCount;
    }

    public int getConflictCount() {
        return conflictCount;
    }
}
