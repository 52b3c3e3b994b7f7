/*
 * Prepares a target collection for a copy by mirroring the source collection. It optionally
 * empties the target, copies the source's collation and capped settings into the creation options,
 * creates the collection, and optionally copies indexes. Source details come from the
 * MigrationTask, whose spec is cast to CollectionView, and from running collStats on the source
 * database.
 */
package t3.utils.transfer.job;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentConverter;
import t3.utils.codec.query.CollectionView;
import t3.utils.command.CommandResults;
import app.utils.connman.MongoConnection;
import t3.utils.export.InsertionMode;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.source.MigrationTask;

class CollectionCreator extends CollectionDocumentExporter {

    final boolean dropFirst;
    final MigrationTask source;
    final boolean createIndexes;

    CollectionCreator(MongoConnection connection, String database,
            String collection, InsertionMode insertionMode, boolean dropFirst,
            MigrationTask source, boolean createIndexes) {
        super(connection, database, collection, insertionMode);
        this.dropFirst = dropFirst;
        this.source = source;
        this.createIndexes = createIndexes;
    }

    @Override
    protected void prepareCollection() {
        if (dropFirst) {
            // This runs before the stats check, so the target is emptied even if preparation stops
            // early below.
            deleteAll();
        }

        final Collation indexCollation = DocumentConverter.indexCollation(
                source.getClient(), ((CollectionView) source.spec).getDatabase(),
                ((CollectionView) source.spec).getCollection());

        final CreateCollectionOptions options = new CreateCollectionOptions();
        // An empty collation document is treated the same as none, so no collation option is set.
        if (indexCollation != null && !indexCollation.asDocument().isEmpty()) {
            options.collation(indexCollation);
        }

        final MongoDatabase sourceDatabase = source.getClient()
                .getDatabase(((CollectionView) source.spec).getDatabase());

        final MongoCollection<Document> sourceCollection = sourceDatabase
                .getCollection(((CollectionView) source.spec).getCollection());

        final Document collStats = sourceDatabase.runCommand(
                new Document("collStats", ((CollectionView) source.spec).getCollection()));

        // Without stats the method returns before createCollection and createIndexes, so this
        // method creates neither the collection nor its indexes.
        if (!CommandResults.isSuccessful(collStats)) {
            Logger.warn(
                    "Collection stats cannot be retrieved. Terminating operation");
            return;
        }

        // A missing capped field counts as not capped.
        final boolean isCapped = collStats.getBoolean("capped", false);
        if (isCapped) {
            final Number maxCollectionSize = collStats
                    .get("maxSize", Number.class);

            final Number maxCollectionObjects = collStats
                    .get("max", Number.class);

            // A capped target gets the source's maxSize as its byte size and the source's max as
            // its document limit.
            options.capped(true).sizeInBytes(maxCollectionSize.longValue())
                    .maxDocuments(maxCollectionObjects.longValue());
        }

        createCollection(options);

        // Create indexes from the source collection if so requested
        if (createIndexes) {
            // Index definitions are read from the source collection object obtained above.
            createIndexes(sourceCollection);
        }
    }
}
