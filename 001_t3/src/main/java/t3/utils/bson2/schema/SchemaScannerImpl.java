package t3.utils.bson2.schema;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.ScanSink;
import t3.utils.bson2.DocumentFactory;
import t3.utils.concurrent.TaskExecutors;
import t3.utils.schemascan.ScanSession;
import t3.utils.schemascan.SchemaScanListener;
import t3.utils.schemascan.SchemaScanner;

/**
 * Schema scanner for MongoDB collections: samples documents from one end of the collection (in
 * natural order) and merges them into one tree of the fields found.
 */
public class SchemaScannerImpl extends SchemaScanner {

    /**
     * Reads up to sampleSize documents (all of them when keepgoing is set or sampleSize is not
     * positive) into the consumer, handing each to the session if there is one.
     */
    @Override
    public void scanTable(final MongoConnection connection, final String schemaName, final String colName,
                          final boolean keepgoing, final ScanSession session, final Collection consumer,
                          final int sampleSize, final ScanSink sink) {
        // $natural orders by storage order. The sink's sort sets the direction, so samples come
        // from the first or the last documents.
        FindIterable<Document> found = connection.getDatabase(schemaName).getCollection(colName)
                .find().sort(new Document("$natural", sink.getSort()));
        // With keepgoing, or a sample size of zero or less, no limit is set and the whole
        // collection is read.
        if (!keepgoing && sampleSize > 0) {
            found = found.limit(sampleSize);
        }
        // try-with-resources closes the cursor on every exit, including the breaks.
        try (MongoCursor<Document> cursor = found.iterator()) {
            // isActive is checked before each document, so stopping the scanner ends the loop
            // early.
            while (isActive() && cursor.hasNext()) {
                // A session that is not ready stops the scan before another document is read.
                if (session != null && !session.awaitReady()) {
                    break;
                }
                RootDocument document = DocumentFactory.create(cursor.next(), colName);
                consumer.add(document);
                if (session != null) {
                    session.onDocument(document);
                    if (session.isDone()) {
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Scans in the background; the listener gets the merged tree, or null and true when the scan
     * failed.
     */
    @Override
    public void scanColumnsFiltered(final MongoConnection connection, final String schemaName, final String colName,
                                    final int maxItems, final boolean unpackTop, final SchemaScanListener accept) {
        // Read once before submitting. A missing setting falls back to LAST_ENTRIES.
        ScanSink sink = AppProperties.getInstance().getDefaultSchemaScanOrder();
        TaskExecutors.QUERY_EXECUTOR.submit(() -> {
            List<RootDocument> documents = new ArrayList<>();
            try {
                scanTable(connection, schemaName, colName, false, null, documents, maxItems,
                        sink == null ? ScanSink.LAST_ENTRIES : sink);
            } catch (RuntimeException e) {
                Logger.warn(e, "Schema scan of {}.{} failed", schemaName, colName);
                accept.schemaScanDone(null, true);
                return;
            }
            accept.schemaScanDone(buildTree(documents, unpackTop), false);
        });
    }
}
