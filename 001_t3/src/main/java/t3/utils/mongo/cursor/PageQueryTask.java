package t3.utils.mongo.cursor;

import app.utils.connman.MongoConnection;
import t3.utils.QueryTask;
import t3.utils.codec.query.CollectionCursor;

/**
 * Runs a query from its start and reads its first page. The page is numbered from start, the offset
 * of its first document in the whole result; start is also the query's row count, the offset of
 * the page the results panel shows.
 */
public class PageQueryTask extends CursorTask {

    private final int skip;
    private final int pageSize;
    private final int start;

    /**
     * @param skip     documents of the new cursor to pass over before the page
     * @param pageSize documents in the page; zero or less reads all
     * @param start    offset of the page's first document in the whole result
     */
    public PageQueryTask(MongoConnection connection, CollectionCursor source, int skip, int pageSize, int start,
            CursorListener listener) {
        super(connection, source, listener);
        this.skip = skip;
        this.pageSize = pageSize;
        this.start = start;
    }

    @Override
    protected void read(QueryTask query) {
        // The old cursor is closed and the finished flag cleared so prepare starts the query from
        // its first document.
        source.closeCursor();
        source.setFinished(false);
        source.prepare();
        query.setStartOffset(start);
        // the page shown is the one read
        query.setRowCount(start);
        // For example, skip 100, pageSize 50 and start 100 reads documents 100 to 149 of the
        // result.
        skipDocuments(skip);
        readDocuments(query, pageSize);
    }
}
