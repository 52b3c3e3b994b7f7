package t3.utils.mongo.cursor;

import app.utils.connman.MongoConnection;
import t3.utils.QueryTask;
import t3.utils.codec.query.CollectionCursor;

/**
 * Reads the first document of a query (none when it matches nothing) and closes the cursor.
 */
public class SingleDocumentTask extends CursorTask {

    public SingleDocumentTask(MongoConnection connection, CollectionCursor source, CursorListener listener) {
        super(connection, source, listener);
    }

    @Override
    protected void read(QueryTask query) {
        // Closed first so prepare starts a fresh cursor. Closed again after one document, also
        // when the read fails.
        source.closeCursor();
        source.prepare();
        try {
            readDocuments(query, 1);
        } finally {
            source.closeCursor();
        }
    }
}
