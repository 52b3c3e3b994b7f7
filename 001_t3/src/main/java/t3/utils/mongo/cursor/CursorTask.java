package t3.utils.mongo.cursor;

import java.time.Duration;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.utils.QueryTask;
import t3.utils.bson2.BsonConverter;
import t3.utils.codec.query.CollectionCursor;

/**
 * Reads documents of a query's cursor into a QueryTask on a worker thread and tells the listener
 * how it ended. The cursor stays open after a page so that the next page continues from it; it is
 * marked finished when it has no more documents.
 */
abstract class CursorTask implements Runnable {

    protected final MongoConnection connection;
    protected final CollectionCursor source;
    protected final CursorListener listener;
    /**
     * Volatile because cancel is called from another thread than the one running the read.
     */
    private volatile boolean cancelled;

    CursorTask(MongoConnection connection, CollectionCursor source, CursorListener listener) {
        this.connection = connection;
        this.source = source;
        this.listener = listener;
    }

    /** Stops the run: the cursor is closed and the listener is told the run stopped. */
    public void cancel() {
        cancelled = true;
        // Closing the cursor ends a read in progress; any exception that follows is reported as a
        // stop.
        source.closeCursor();
    }

    public boolean isCancelled() {
        // Interrupting the worker thread counts as cancelling.
        return cancelled || Thread.currentThread().isInterrupted();
    }

    /** Reads the documents into the query; returns normally also when cancelled. */
    protected abstract void read(QueryTask query);

    @Override
    public void run() {
        QueryTask query = new QueryTask(source);
        query.setConnection(connection);
        try {
            // With no connection given, the source keeps the connection it already has.
            if (connection != null) {
                source.setConnection(connection);
            }
            long started = System.nanoTime();
            read(query);
            // the time the run took, shown by the results panel
            query.setTimeout(Duration.ofNanos(System.nanoTime() - started));
            // Checked after read because read returns normally when cancelled, not by throwing.
            if (isCancelled()) {
                listener.onStopped(query);
            } else {
                // the whole result has been read once the cursor has run out
                if (source.isFinished()) {
                    query.markFinished();
                }
                listener.onFinished(query);
            }
        } catch (Exception e) {
            // Failures caused by the cancel closing the cursor are reported as a stop, not as an
            // error.
            if (isCancelled()) {
                listener.onStopped(query);
            } else {
                Logger.error(e, "Query failed: " + source.getDescription());
                listener.onError(query, e);
            }
        }
    }

    /**
     * Reads up to count documents from the cursor; a count of zero or less reads all. The cursor
     * is marked finished when it runs out.
     */
    protected int readDocuments(QueryTask query, int count) {
        int read = 0;
        // A count of zero or less reads until the cursor runs out.
        while (!isCancelled() && (count <= 0 || read < count)) {
            if (!source.hasNext()) {
                source.setFinished(true);
                break;
            }
            Document document = source.nextDocument();
            query.addListener(BsonConverter.toRootField(document));
            query.incrementOffset();
            read++;
        }
        // A page that ends exactly on the last document is marked finished now. For example, count
        // 50 with 50 documents left needs no further page.
        if (count > 0 && read == count && !isCancelled() && !source.hasNext()) {
            source.setFinished(true);
        }
        return read;
    }

    /** Skips documents of the cursor without keeping them. */
    protected void skipDocuments(int count) {
        // Stops early when the cursor runs out, without marking it finished.
        for (int i = 0; i < count && !isCancelled() && source.hasNext(); i++) {
            source.nextDocument();
        }
    }
}
