package t3.utils.sqlexport;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.veltavio.DatabaseException;
import app.veltavio.SqlScript;
import t3.veltavio.jdbc.SqlConnection;
import t3.utils.NamedThread;
import app.utils.connman.ConnectionException;
import app.utils.connman.LazyConnection;
import app.utils.document.RootDocument;
import t3.utils.jsonio.ExportException;
import t3.utils.export.sink.SkipListener;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.model.RecordMapping;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Executes mapped records against a live database. Statements are queued and run on one background
 * thread while the next batch is built, with at most one batch in flight.
 */
public class DatabaseExport implements ExportSession {
    /**
     * The maximum allowed length (in characters) of a SQL batch before flushing.
     */
    private static final int MAX_BATCH_LENGTH = 96 * 1024;

    /**
     * Provides access to the SQL connection for executing statements.
     */
    private final LazyConnection connectionManager;

    /**
     * The name of the target database or schema.
     */
    private final String databaseName;

    /**
     * The target relation mapping to export data into.
     */
    private final RelationMapping target;

    /**
     * The active SQL connection used for this export.
     */
    private SqlConnection sqlConnection;

    /**
     * Record session used for diagnostics, logging, and state.
     */
    private final SqlRecordSession recordSession;

    /**
     * Builder for SQL statements based on the target schema and format.
     */
    private SqlStatementBuilder planner;

    /**
     * Reverse statements of the executed batches, most recent first.
     */
    private final List statements;

    /**
     * Statements queued but not yet flushed.
     */
    private List pendingStatements;

    /**
     * Reverse (undo) statements associated with pending operations.
     */
    private List pendingReverses;

    /**
     * Reverse (undo) statements for the last submitted batch.
     */
    private List completedReverses;

    /**
     * The current character count of pending SQL statements.
     */
    private int pendingLength;

    /**
     * Total records processed so far.
     */
    private long recordCount;

    /**
     * Total execution time (in milliseconds) across all batches.
     */
    private long durationMillis;

    /**
     * Total number of SQL statements executed.
     */
    private long statementCount;

    /**
     * Total number of affected rows across all batches.
     */
    private long affectedRows;

    /**
     * Constructs a new export to the given database target.
     *
     * @param connectionManager provides the SQL connection
     * @param databaseName      the name of the target database/schema
     * @param target            the relational target mapping
     * @param rootDir           the directory for the record session
     */
    public DatabaseExport(LazyConnection connectionManager, String databaseName, RelationMapping target, File rootDir) {
        this.connectionManager = connectionManager;
        this.databaseName = databaseName;
        this.target = target;

        // A LinkedList because reverse statements are inserted at the head.
        this.statements = new LinkedList();
        this.planner = null;
        recordCount = 0L;
        durationMillis = 0L;
        statementCount = 0L;
        affectedRows = 0L;
        recordSession = new SqlRecordSession("Export to Database", rootDir);
    }

    @Override
    public RelationMapping getTarget() {
        return target;
    }

    @Override
    public ExportStats getStats() {
        return new ExportStats(
                recordCount,
                durationMillis,
                statementCount,
                affectedRows
        );
    }

    @Override
    public SqlRecordSession getRecordSession() {
        return recordSession;
    }

    @Override
    public List getStatements() {
        return statements;
    }

    /**
     * Initializes the export process:
     * <ul>
     *     <li>Opens the SQL connection</li>
     *     <li>Prepares schema and state</li>
     *     <li>Optionally drops table(s)</li>
     *     <li>Creates schema definitions</li>
     * </ul>
     */
    @Override
    public void start() {
        connect();
        // Autocommit is off from the start, so data only becomes durable at the commits issued in
        // flushBatch.
        sqlConnection.setAutoCommit(false);

        resetState();
        // Restrictions are bound and the source prepared before the planner exists, because
        // SqlStatementBuilder reads the source settings in its constructor.
        prepareSchema();
        createPlanner();

        target.bindSession(recordSession);

        DropMode dropMode = target.getDropMode();

        if (!dropMode.equals(DropMode.NO_DROP)) {
            // Drops, creates and foreign keys each end with a flush, so each step is submitted
            // before the next is queued; foreign keys come last because they refer to tables
            // created before.
            queueStatements(planner.buildDropTables(dropMode.equals(DropMode.DROP_CASCADE)), true);
        }

        queueStatements(planner.buildCreateTables(), true);
        queueStatements(planner.buildAlterTables(), true);
    }

    /**
     * Connects to the target database.
     */
    private void connect() {
        try {
            this.sqlConnection = this.connectionManager.getValue();
            // The schema is selected right after the connection is obtained, before any statement
            // runs.
            this.sqlConnection.setSchema(databaseName);
        } catch (InterruptedException | ConnectionException e) {
            throw new ExportException(e);
        }
    }

    /**
     * Resets all internal tracking state.
     */
    private void resetState() {
        pendingStatements = new ArrayList<>();
        pendingReverses = new ArrayList<>();
        pendingLength = 0;
        completedReverses = new ArrayList<>();
    }

    /**
     * Resolves schema restrictions and binds them to the export source.
     */
    private void prepareSchema() {
        target.getSource().getSettings()
                .bind(RestrictionsReader.readRestrictions(
                        sqlConnection.getConfig().getFormat(),
                        sqlConnection.getMetaData()
                ));

        target.prepareSource();
    }

    /**
     * Initializes the statement planner.
     */
    private void createPlanner() {
        ExportSource source = target.getSource();
        this.planner = new SqlStatementBuilder(source);
    }

    /**
     * Maps a document record and queues its INSERT statements for the target SQL database.
     *
     * @param sourceRecord the resolved source record
     * @param record       the raw BSON document
     * @param listener     listener for skipped records
     */
    @Override
    public void write(RootDocument sourceRecord, Document record, SkipListener listener) {
        RecordMapping recordMapping = target.mapRecord(recordSession, sourceRecord);

        // Inserts are only queued; they run once the pending text reaches MAX_BATCH_LENGTH or at
        // close.
        queueStatements(planner.buildInserts(recordMapping), false);

        // Counts source records, not inserted rows.
        recordCount++;
    }

    /**
     * Closes the export and executes any remaining queued statements.
     * Performs a full commit and detaches the SQL connection.
     */
    @Override
    public void close() {
        try {
            // When statements are pending, the final flush forces a commit; awaitBatch then waits
            // for it and adds its stats.
            flushBatch(true);
            awaitBatch();
            statements.addAll(0, completedReverses);
            completedReverses = new ArrayList();

            // The executor is shut down only after the last batch has been awaited.
            executor.shutdown();
        } finally {
            // Cleanup runs even when the final batch failed; each step logs its own error so the
            // later steps still run.
            if (sqlConnection != null) {
                try {
                    sqlConnection.setAutoCommit(true);
                } catch (DatabaseException e) {
                    Logger.error(e, "Could not reset autocommit.");
                }
            }

            if (connectionManager != null) {
                try {
                    connectionManager.cancel();
                } catch (Exception e) {
                    Logger.error(e, "Could not detach SQL connection.");
                }
            }

            if (recordSession != null) {
                recordSession.close();
            }
        }
    }

    /**
     * Number of batches executed since the last commit.
     */
    private int batchesSinceCommit = 0;

    /**
     * Future object for asynchronous batch execution.
     */
    private Future batchFuture;

    /**
     * Executor used to flush batches asynchronously.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            runnable -> new NamedThread(runnable, "SQL Export Batch Executor Thread")
    );

    /**
     * Flushes the queued SQL statements to the target database in a background thread.
     *
     * @param commit if true, force commit after this batch regardless of batch count
     */
    private void flushBatch(boolean commit) {
        if (pendingStatements.isEmpty()) {
            return;
        }

        try {
            // Waiting first keeps one batch in flight and raises the previous batch's error before
            // anything new is submitted.
            awaitBatch();

            // Reverses of the previous batch join statements only after awaitBatch returned
            // without error.
            statements.addAll(0, completedReverses);
            // Copied because the pending list is cleared in the finally block, possibly before the
            // task reads it.
            final ArrayList submittingStatements = new ArrayList(pendingStatements);

            batchFuture = executor.submit(() -> {
                BatchResult result = new BatchResult(this);
                result.statementCount = submittingStatements.size();

                long now = System.currentTimeMillis();
                try {
                    result.affectedRows = sqlConnection.executeBatch(submittingStatements);
                } catch (DatabaseException e) {
                    result.error = e;
                }

                // Only the single executor thread touches this counter; a commit happens on every
                // tenth batch or when forced.
                batchesSinceCommit++;

                if (commit || batchesSinceCommit >= 10) {
                    sqlConnection.commit();
                    batchesSinceCommit = 0;
                }

                result.elapsedMillis = System.currentTimeMillis() - now;
                return result;
            });

            // pendingReverses holds the newest reverse first, matching the order of statements, for
            // the copy kept until the next flush.
            completedReverses = new ArrayList(pendingReverses);
        } catch (DatabaseException e) {
            // Only awaitBatch throws here, so this logs the previous batch's error with newlines
            // flattened to spaces.
            recordSession.getLog().add("SQL Exception: " + e.getMessage().replace("\n", " "));
            throw e;
        } finally {
            // Pending state is reset whether or not submission succeeded.
            pendingStatements.clear();
            pendingReverses.clear();
            pendingLength = 0;
        }
    }

    /**
     * Waits for the current batch to finish, updates stats, and rethrows execution errors.
     *
     * @throws DatabaseException if the batch failed due to a SQL error
     */
    private void awaitBatch() throws DatabaseException {
        if (batchFuture == null) {
            return;
        }

        try {
            BatchResult result = (BatchResult) batchFuture.get();

            // Stats are added before the error check, so a failed batch still counts its
            // statements and time.
            durationMillis += result.elapsedMillis;
            statementCount += result.statementCount;
            affectedRows += result.affectedRows;

            if (result.error != null) {
                throw result.error;
            }

        } catch (ExecutionException e) {
            throw new DatabaseException("Exception during batch execution.", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting to DatabaseException.
            Thread.currentThread().interrupt();
            throw new DatabaseException("Interrupt during batch execution.", e);
        }
    }

    /**
     * Queues a set of statements into the current batch, flushing when thresholds are met.
     *
     * @param planned  the list of SQL statements to queue
     * @param isSchema true to flush the batch after queuing (used for CREATE, ALTER, DROP)
     */
    private void queueStatements(List planned, boolean isSchema) {

        for (ExportTaskContext context : (List<ExportTaskContext>) planned) {
            SqlScript script = context.getSourceSink();
            SqlScript reverse = context.getTargetSink();

            pendingStatements.add(script);
            if (reverse != null) {
                // Queued at the head, so the newest reverse comes first.
                pendingReverses.add(0, reverse);
            }

            String queued = script.toSqlString();
            pendingLength += queued.length();

            // Checked after adding, so a batch can exceed the limit by one statement: at 98,000
            // characters a 500-character statement gives 98,500 before the flush.
            if (pendingLength >= MAX_BATCH_LENGTH) {
                flushBatch(false);
            }
        }

        if (isSchema) {
            // Schema steps flush without forcing a commit; the commit comes on the tenth batch or
            // at close.
            flushBatch(false);
        }
    }

}
