package t3.utils.mongo.cursor;

import app.utils.connman.Connection2;
import t3.utils.QueryTask;
import t3.utils.codec.query.CollectionCursor;

/**
 * Reads the next documents of a query whose cursor is still open from an earlier page: the
 * documents from offset start up to (not including) end, or a page of pageSize when end does not
 * lie after start.
 */
public class NextPageTask extends CursorTask {

    private final int start;
    private final int pageSize;
    private final int end;

    public NextPageTask(Connection2 connection, CollectionCursor source, int start, int pageSize, int end,
            CursorListener listener) {
        super(connection, source, listener);
        this.start = start;
        this.pageSize = pageSize;
        this.end = end;
    }

    @Override
    protected void read(QueryTask query) {
        query.setStartOffset(start);
        if (source.isFinished()) {
            return;
        }
        readDocuments(query, end > start ? end - start : pageSize);
    }
}
