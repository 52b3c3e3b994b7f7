package t3.utils.codec.query;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import app.utils.queryplan.ExplainRequest;
import app.utils.queryplan.ExplainResult;

/**
 * Executes lazily: the query runs on the first cursor access. closeCursor drops both cursor and
 * iterable, so the next access executes again.
 */
public abstract class CollectionCursor extends Query {
    protected static final String SORT_STAGE = "sort";
    protected static final String LIMIT_STAGE = "limit";
    protected static final String SKIP_STAGE = "skip";

    private MongoConnection connection = null;
    private MongoIterable iterable;
    private MongoCursor cursor = null;
    private String description = null;
    protected int skipCount = 0;
    protected int limitCount = 0;
    private boolean finished = false;
    protected int batchSize = 0;

    /**
     * describe() is called here, before subclass fields are assigned. A null connection is allowed
     * and can be set later.
     */
    protected CollectionCursor(MongoConnection connection, String database, String collection, CallChain calls) {
        super(database, collection, calls);
        if (connection != null)
            this.setConnection(connection);
        this.setDescription(StringUtils.trimToEmpty(describe()));
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Initialize and prepare the query */
    public abstract void prepare();

    /** Returns the number of documents in the current query */
    public final long count() {
        // A timeout of 0 means no time limit.
        return countWithTimeout(0);
    }

    public abstract long countWithTimeout(long maxTimeMillis) throws MongoExecutionTimeoutException;

    /** Explain the query for the given request. */
    public abstract ExplainResult explain(ExplainRequest kind);

    /** Get the current database connection. */
    public MongoConnection getConnection() {
        return connection;
    }

    /** Sets the current database connection */
    public void setConnection(MongoConnection connection) {
        // The connection can be set only once. Passing the same instance again does nothing; a
        // different one, including null, throws.
        if (this.connection != null) {
            if (this.connection != connection)
                throw new IllegalStateException("a different connection has already been assigned for this query");
        } else {
            this.connection = connection;
        }
    }

    /** Execute the query by calling the database */
    protected abstract void execute();

    /** Get the database collection object */
    public MongoCollection getMongoCollection() {
        final MongoDatabase database = getMongoDatabase();
        if(TextUtils.isBlank(getCollection()))
            throw new IllegalStateException("Collection name has not been set");
        return database.getCollection(getCollection());
    }

    /** Get the database object */
    public MongoDatabase getMongoDatabase() {
        // Connection and database are checked before collection, so a missing connection is
        // reported first.
        final MongoConnection connection = getConnection();
        if (connection == null)
            throw new IllegalStateException("Connection has not been set");
        if(TextUtils.isBlank(getDatabase()))
            throw new IllegalStateException("Database name has not been set");
        return connection.getDatabase(getDatabase());
    }

    /** Set the database iterable and reapply batch size */
    protected void setIterable(MongoIterable iterable) {
        this.iterable = iterable;
        // A new iterable from execute() does not carry the batch size, so it is reapplied.
        applyBatchSize();
    }

    /** Open the existing iterable or start a new one */
    protected synchronized MongoCursor openIterator() {
        // execute runs only when no iterable exists, under the same lock as closeCursor.
        if (iterable == null)
            execute();
        return iterable.iterator();
    }

    /**
     * Get the current cursor or start a new one.
     */
    public MongoCursor getCursor() {
        if (cursor == null)
            cursor = openIterator();
        return cursor;
    }

    /**
     * Set pagination skip count and close the current cursor.
     * @param skip number of results to skip, zero is none
     */
    public void setSkip(int skip) {
        this.skipCount = skip;
        // Closing makes the next getCursor execute again, which is how the new value takes effect.
        closeCursor();
    }

    /**
     * Set pagination limit and close the current cursor.
     * @param limit maximum number of results, zero is unlimited
     */
    public void setLimit(int limit) {
        this.limitCount = limit;
        closeCursor();
    }

    /**
     * Update the batch size; values that are not positive keep the current one
     */
    public void setBatchSize(int batchSize) {
        // Zero or negative leaves the old size but still reapplies it.
        if(batchSize > 0)
            this.batchSize = batchSize;
        applyBatchSize();
    }

    private void applyBatchSize() {
        if (iterable == null)
            return;
        if(batchSize > 0) {
            Logger.debug("Mongo Iterable batch size is set to " + batchSize);
            iterable.batchSize(batchSize);
        }
    }

    /** Whether the cursor is currently in the opened state */
    public synchronized boolean isCursorOpen() {
        return this.cursor != null;
    }

    public boolean hasNext() {
        return getCursor().hasNext();
    }

    public Document nextDocument() {
        return (Document) getCursor().next();
    }

    public synchronized void closeCursor() {
        if (cursor == null)
            return;
        try {
            Logger.debug(String.format("Closing cursor %s", System.identityHashCode(cursor)));
            // Close failures are only logged; finally always clears both fields so the next access
            // starts fresh.
            cursor.close();
        } catch (Exception e) {
            Logger.debug(e, "Failed to close mongo cursor");
        } finally {
            this.cursor = null;
            this.iterable = null;
        }
    }

    /**
     * Produce a shallow copy
     */
    protected CollectionCursor copyCursor() throws CloneNotSupportedException {
        // The copy has no open cursor and zero skip and limit. Connection, description, batch size
        // and finished carry over.
        CollectionCursor that = (CollectionCursor) super.cloneQuery();
        that.cursor = null;
        that.iterable = null;
        that.skipCount = 0;
        that.limitCount = 0;
        return that;
    }

    public abstract String describe();

    protected MongoIterable getIterable() {
        return iterable;
    }

    /** Verify the current query can execute on the MongoDB server version for the specified connection. */
    public void checkServerVersion(MongoConnection connection) {
    }

    /** Get the full collection namespace: database.collection */
    public final String getNamespace() {
        // Blank parts are left out: with only a collection this gives "coll", and with neither it
        // gives "".
        final List<String> list = new ArrayList<>();
        if (StringUtils.isNotBlank(getDatabase())) {
            list.add(getDatabase());
        }
        if (StringUtils.isNotBlank(getCollection())) {
            list.add(getCollection());
        }
        return StringUtils.join(list, ".");
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    protected Query cloneQuery() throws CloneNotSupportedException {
        // Both clone routes go through copyCursor, so subclasses override only that method.
        return copyCursor();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyCursor();
    }
}
