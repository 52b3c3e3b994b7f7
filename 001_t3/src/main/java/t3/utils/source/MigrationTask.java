/*
 * Describes one source collection to be read. It holds a CollectionCursor, either receives or
 * fetches a Mongo connection, sizes the query batch from cached collection statistics, and creates
 * DatabaseReader instances that pull from the cursor. With a pool, the connection is fetched in
 * open() and released in close(). With a direct connection, the cursor is wired up in the
 * constructor and the connection is left to whoever passed it in. Preparing the cursor can be
 * deferred until a reader first calls finish().
 */
package t3.utils.source;

import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoSocketException;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.DataContext;
import t3.utils.codec.query.CollectionCursor;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionException;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.jsonio.ExportException;
import t3.utils.mongo.cursor.PageSizing;

/**
 * Represents a collection of documents that has to be exported.
 */
public final class MigrationTask implements DatasetTask {

    /**
     * Null when the task is constructed with a direct connection.
     */
    private ConnectionHandle connectionPool;
    /**
     * True only when connect() took the connection from the pool. close() releases the pool only
     * in that case.
     */
    private boolean connectedHere = false;
    public MongoConnection connection;
    public final CollectionCursor spec;
    private final boolean autoCleanup;
    /**
     * Guards finish() so the cursor is prepared at most once, even though DatabaseReader calls
     * finish() before each hasNext().
     */
    private boolean cleanupDone = false;

    /**
     * Creates an export input that will fetch documents lazily from a database.
     *
     * @param connectionPool Pool used to obtain a connection for this
     *                       export
     * @param spec           Defines the specifics of this export
     * @param autoCleanup    Indicates whether <b>spec</b> is to be prepared
     *                       before the first document is read
     */
    public MigrationTask(ConnectionHandle connectionPool, CollectionCursor spec,
            boolean autoCleanup) {
        this.spec = spec;
        this.autoCleanup = autoCleanup;
        this.connectionPool = connectionPool;
    }

    /**
     * Creates an export input that will fetch documents lazily from a database.
     *
     * @param connection  Connection used by this export
     * @param spec        Defines the specifics of this export
     * @param autoCleanup Indicates whether <b>spec</b> is to be prepared
     *                    before the first document is read
     */
    public MigrationTask(MongoConnection connection, CollectionCursor spec,
            boolean autoCleanup) {
        // The server check runs before any field is set, so an unsupported server fails
        // construction before the cursor gets its connection.
        spec.checkServerVersion(connection);

        this.connection = connection;
        this.spec = spec;
        this.autoCleanup = autoCleanup;
        this.spec.setConnection(this.connection);
        // queryBatchSize() reads this.connection, so this call must come after the assignment
        // above.
        this.spec.setBatchSize(queryBatchSize());
    }

    @Override
    public void open(Consumer messageConsumer) {
        // The message consumer is not used; opening only makes sure a connection exists.
        this.connect();
    }

    private void connect() {
        try {
            // A connection given to the constructor is kept as is, so in that case open() does
            // nothing further.
            if (this.connection == null) {
                this.connection = this.connectionPool.getConnection();
                this.connectedHere = true;
                // A null connection from the pool becomes a ConnectionException, which the catch
                // below turns into "Couldn't connect to source!".
                if (this.connection == null) {
                    throw new ConnectionException("Connection not available.");
                }
                this.spec.setConnection(this.connection);
                this.spec.setBatchSize(queryBatchSize());
            }
        } catch (MongoSocketException ex) {
            throw new ExportException(
                    "Connection error to source database!", ex);
        } catch (MongoException ex) {
            throw new ExportException("source database error!", ex);
        } catch (IllegalStateException ex) {
            throw new ExportException(
                    "Connection to source database was closed!", ex);
        } catch (ConnectionException ex) {
            throw new ExportException("Couldn't connect to source!", ex);
        } catch (Exception ex) {
            // Only this catch-all case is logged before being wrapped; the specific cases above
            // are only wrapped.
            Logger.error(ex, "An error occurred while connecting to "
                    + "target database");

            throw new ExportException("An error occurred while connecting to target database", ex);
        }
    }

    public MongoClient getClient() {
        // Needs a connection, so call it only after the direct-connection constructor or after
        // open().
        return this.connection.getMongoClient();
    }

    final void finish() {
        if (this.cleanupDone) {
            return;
        }

        this.cleanupDone = true;

        // When autoCleanup is false the flag is still set, so preparation is skipped for good.
        if (this.autoCleanup) {
            this.spec.prepare();
        }
    }

    private int queryBatchSize() {
        // Fetches the statistics through the connection's cache, then leaves the arithmetic to
        // estimateBatchSize.
        final Pair cachedStats = this.connection.getCache().getStats(
                this.spec.getDatabase(), this.spec.getCollection(), 3000);
        return estimateBatchSize(this.spec.getDatabase(),
                this.spec.getCollection(), cachedStats);
    }

    /**
     * Picks how many documents to fetch per batch so that one batch takes about 30 seconds to
     * read, capped at 16,000,000 bytes of average-sized documents and otherwise at least 1.
     * Example: if readRate gives 100 and averageSize is 512, readDocsPerSecond is 1024*100/512 =
     * 200, the 30-second figure is 6000 and the byte cap is 16,000,000/512 = 31250, so the batch
     * is 6000.
     */
    public static int estimateBatchSize(String database, String collection, Pair cachedStats) {
        final PageSizing.PageStats sourceStats =
                PageSizing.toPageStats(cachedStats);

        if (sourceStats == null) {
            // Missing statistics give 0; the minimum of 1 applied below is not reached in this
            // case.
            return 0;
        }

        final long totalDocumentCount = sourceStats.documentCount;
        final int averageDocSize = sourceStats.averageSize;
        final int storageBlockSize = sourceStats.pageSize;

        Logger.debug(String.format(
                "statistics for %s.%s: total document count = %d, average document size = %d",
                database, collection, totalDocumentCount, averageDocSize));

        final double readDocsPerSecond = 1024
                * PageSizing.readRate(storageBlockSize) / averageDocSize;

        final int maxQueryResultByteCount = 16 * 1_000_000;

        /*
         * Documents read in 30 seconds, capped by the maximum result size,
         * and at least 1
         */
        final long minBatchSize = (long) Math.floor(readDocsPerSecond * 30);

        // This is integer division, so an average of 20,000,000 bytes gives 0, which the max with
        // 1 below raises to 1.
        final int maxBatchSize = maxQueryResultByteCount / averageDocSize;

        // min takes the smaller of the time limit and the size limit; max keeps at least one
        // document per batch.
        final int batchSize = (int) Math.max(
                Math.min(minBatchSize, maxBatchSize), 1L);

        Logger.debug(String.format("by our estimate, %d document(s) = %d byte(s) "
                + "will take %.03f second(s) to fetch", batchSize,
                batchSize * averageDocSize,
                ((double) batchSize) / readDocsPerSecond));

        return batchSize;
    }

    @Override
    public String getDisplayString() {
        // The pool's info takes precedence over the connection's. With neither, the name has no
        // "@" suffix.
        MongoConnectionInfo cInfo = null;

        if (this.connectionPool != null) {
            cInfo = this.connectionPool.getConnectionInfo();
        } else if (this.connection != null) {
            cInfo = this.connection.getConnectionInfo();
        }

        // For example, database shop, collection orders and a connection named local give
        // "shop.orders@local".
        String name = this.spec.getDatabase() + "." + this.spec.getCollection();

        if (cInfo != null) {
            name += "@" + cInfo.getName();
        }

        return name;
    }

    @Override
    public long estimateSize() {
        try {
            // A count that times out yields -2 instead of a number. Any other exception propagates
            // to the caller.
            return this.spec.countWithTimeout(5000L);
        } catch (MongoExecutionTimeoutException ex) {
            Logger.debug(ex);
            return -2L;
        }
    }

    @Override
    public void close() {
        // The cursor is closed first. The pool is released only when connect() took the connection
        // from it, so a connection passed in by the caller is left alone.
        this.spec.closeCursor();
        if (this.connectedHere && this.connectionPool != null) {
            this.connectionPool.release();
        }
    }

    @Override
    public TaskHandle createReader() {
        return new DatabaseReader(this);
    }

}
