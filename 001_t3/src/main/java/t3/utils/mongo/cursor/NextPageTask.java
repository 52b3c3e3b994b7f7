package t3.utils.mongo.cursor;

import app.utils.connman.MongoConnection;
import t3.utils.QueryTask;
import t3.utils.codec.query.CollectionCursor;

/**
 * Reads the next documents of a query whose cursor is still open from an earlier page: count
 * documents, the first of which has offset firstOffset in the whole result; the page to show then
 * starts at pageOffset (the query's row count, as the results panel reads it).
 */
public class NextPageTask extends CursorTask {

    private final int pageOffset;
    private final int firstOffset;
    private final int count;

    public NextPageTask(MongoConnection connection, CollectionCursor source, int pageOffset, int firstOffset, int count,
            CursorListener listener) {
        super(connection, source, listener);
        this.pageOffset = pageOffset;
        this.firstOffset = firstOffset;
        this.count = count;
    }

    @Override
    protected void read(QueryTask query) {
        // Set before the finished check, so the requested page offsets are reported even when
        // nothing is read.
        query.setRowCount(pageOffset);
        query.setStartOffset(firstOffset);
        // An exhausted cursor gives an empty page without touching the source.
        if (source.isFinished()) {
            return;
        }
        readDocuments(query, count);
    }
}
