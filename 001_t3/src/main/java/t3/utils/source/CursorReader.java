/*
 * Reads documents straight from the source's MongoDB cursor. Each driver Document is paired with
 * its converted RootDocument tree, and the pairs handed out are counted.
 */
package t3.utils.source;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;

/**
 * Turns each driver Document into a RootDocument tree. The count belongs to this reader.
 */
class CursorReader implements TaskHandle {

    private final AtomicLong readCount;

    final CursorSource source;

    CursorReader(CursorSource source) {
        this.source = source;
        this.readCount = new AtomicLong(0);
    }

    @Override
    public boolean hasNext() {
        // Requires a non-null cursor; unlike CachedSource, this source has no cached list to fall
        // back on.
        return source.cursor.hasNext();
    }

    @Override
    public Pair next() {
        final Document doc = (Document) this.source.cursor.next();
        final RootDocument docNode = BsonConverter.toRootField(doc);
        this.readCount.incrementAndGet();

        return new Pair(docNode, doc);
    }

    @Override
    public long getDocumentsRead() {
        return readCount.get();
    }

}
