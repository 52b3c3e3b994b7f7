/*
 * Carries one background SQL batch's time, counts and caught error to awaitBatch, which adds them
 * to the totals.
 */
package t3.utils.sqlexport;

import app.veltavio.DatabaseException;

class BatchResult {

    final DatabaseExport owner;

    long elapsedMillis;
    int affectedRows;
    int statementCount;
    /**
     * Stored rather than thrown so the commit step still runs; awaitBatch rethrows it.
     */
    DatabaseException error;

    BatchResult(DatabaseExport owner) {
        this.owner = owner;
    }
}
