/*
 * Hands out documents from an in-memory list of RootDocument trees first and then, once that list
 * is used up, from an optional MongoDB cursor. Each item becomes a tree/Document pair. Cached
 * items are converted to BSON and cursor items are converted to trees, so both forms are returned
 * either way.
 */
package t3.utils.source;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;

class CachedReader implements TaskHandle {

    private final AtomicLong readCount;

    final CachedSource source;
    private final Iterator cachedIterator;

    CachedReader(CachedSource source) {
        this.source = source;
        this.readCount = new AtomicLong(0);
        this.cachedIterator = source.cachedDocuments.iterator();
    }

    @Override
    public boolean hasNext() {
        // A null cursor means the cached list is the whole source, so the reader ends when the
        // list runs out.
        return this.cachedIterator.hasNext() || (this.source.cursor != null
                && this.source.cursor.hasNext());
    }

    @Override
    public Pair next() {
        final RootDocument docNode;
        final Document doc;
        // The list is drained completely before the cursor is touched, so cached items always come
        // out before cursor items.
        if (this.cachedIterator.hasNext()) {
            docNode = (RootDocument) this.cachedIterator.next();
            doc = BsonConverter.toDocument(docNode);
        } else {
            doc = (Document) this.source.cursor.next();
            docNode = BsonConverter.toRootField(doc);
        }

        // The count is incremented only after conversion, so a conversion that throws is not
        // counted.
        this.readCount.incrementAndGet();

        return new Pair(docNode, doc);
    }

    @Override
    public long getDocumentsRead() {
        return readCount.get();
    }

}
