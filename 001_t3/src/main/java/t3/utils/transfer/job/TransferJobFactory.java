/*
 * Builds a TransferRunner that copies one collection into another. The source is a MigrationTask
 * over a CollectionView, with cursor preparation deferred to the first read. The target is a
 * CollectionCreator that reuses that source to read collation, capped settings and indexes.
 */
package t3.utils.transfer.job;

import t3.utils.codec.query.CollectionView;
import app.utils.connman.MongoConnection;
import t3.utils.export.InsertionMode;
import t3.utils.source.MigrationTask;

/**
 * Constructs a source/target linkage with appropriate I/O models.
 */
public class TransferJobFactory {

    private TransferJobFactory() {
        // Utility class.
    }

    public static TransferRunner create(MongoConnection sourceConn, String sourceDbName,
            String sourceCollName, MongoConnection targetConn, String targetDbName,
            String targetCollName, boolean dropCollection,
            InsertionMode insertionMode, boolean createIndexes) {

        // true defers the cursor's prepare() until the reader's first hasNext().
        final MigrationTask source = new MigrationTask(sourceConn,
                CollectionView.of(sourceConn, sourceDbName,
                        sourceCollName), true);

        final CollectionCreator target = new CollectionCreator(targetConn,
                targetDbName, targetCollName, insertionMode, dropCollection,
                source, createIndexes);

        return new TransferRunner(source, target);
    }

    public static TransferRunner createCopyJob(MongoConnection sourceConn, String sourceDbName,
            String sourceCollName, MongoConnection targetConn, String targetDbName,
            String targetCollName, boolean dropCollection,
            InsertionMode insertionMode, boolean createIndexes) {
        // Delegates to create with the same arguments, unchanged.
        return create(sourceConn, sourceDbName, sourceCollName, targetConn, targetDbName,
                targetCollName, dropCollection, insertionMode, createIndexes);
    }
}
