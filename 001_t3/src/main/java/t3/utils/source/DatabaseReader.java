/*
 * Reads documents for a MigrationTask from its CollectionCursor. The task is prepared lazily on
 * the first hasNext() call. Each Document is converted into a RootDocument tree and captioned with
 * its read position and _id. Every failure is mapped to an ExportException whose message depends
 * on the failure type, and the unexpected kinds are also logged.
 */
package t3.utils.source;

import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.jsonio.ExportException;

class DatabaseReader implements TaskHandle {

    private final AtomicLong readCount;
    private final DocumentFactory idFormatter;

    final MigrationTask source;

    DatabaseReader(MigrationTask source) {
        this.source = source;
        this.readCount = new AtomicLong(0);
        this.idFormatter = new DocumentFactory();
    }

    @Override
    public boolean hasNext() {
        try {
            // finish() does its preparation only once, so calling it on every hasNext() costs
            // nothing after the first call.
            this.source.finish();
            return this.source.spec.hasNext();
        } catch (Exception ex) {
            throw this.wrapException(ex);
        }
    }

    @Override
    public Pair next() {
        try {
            final Document doc = this.source.spec.nextDocument();
            this.readCount.incrementAndGet();

            final RootDocument docNode = BsonConverter.toRootField(doc);
            // The number comes from readCount after the increment, so it starts at 1. For example,
            // the third document read gets "(3) {_id : " followed by the formatted id and "}".
            docNode.setCaption("(" + readCount.get() + ") {_id : "
                    + this.idFormatter.format(docNode.getIdNode()) + "}");

            return new Pair(docNode, doc);
        } catch (Exception ex) {
            throw this.wrapException(ex);
        }
    }

    @Override
    public long getDocumentsRead()
    {
        return readCount.get();
    }

    private ExportException wrapException(Exception cause) {
        // MongoSocketException is tested before MongoException because it is a subtype of it and
        // would otherwise get the generic database message.
        if (cause instanceof MongoSocketException) {
            return new ExportException("Connection error!", cause);
        } else if (cause instanceof MongoException) {
            return new ExportException("Database error!", cause);
        } else if (cause instanceof IllegalStateException) {
            Logger.error(cause, "Unexpected error: " + cause);
            return new ExportException("Connection was closed!", cause);
        } else {
            Logger.error(cause, "Unexpected error: " + cause);
            return new ExportException("An error occurred while retrieving documents!", cause);
        }
    }
}
