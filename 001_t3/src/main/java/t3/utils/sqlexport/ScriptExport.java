package t3.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.veltavio.SqlScript;
import app.utils.document.RootDocument;
import t3.utils.jsonio.ExportException;
import t3.utils.export.sink.SkipListener;
import t3.utils.export.sink.target.FileTarget;
import t3.utils.export.sink.target.Target;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.model.RecordMapping;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Writes the export as a SQL script instead of executing it. With trackIds, it records the
 * character offsets of tables, columns and rows for IdLookup.
 */
public class ScriptExport implements ExportSession {
    /**
     * The {@link Target} the exported SQL statements are written to.
     */
    private final Target writer;
    /**
     * Tracks and writes lines of SQL to the writer with character offset tracking.
     */
    private ScriptWriter scriptWriter;

    /**
     * The target mapping this export session operates on.
     */
    private final RelationMapping target;
    /**
     * Whether to track exact character offsets for generated SQL statements and IDs.
     */
    private final boolean trackIds;
    /**
     * Whether to prepare the export source before the schema is written.
     */
    private final boolean dropAndCreate;

    /**
     * Record session used for diagnostics and logging.
     */
    private final SqlRecordSession recordSession;

    /**
     * Generates the SQL statements based on the export source and schema.
     */
    private final SqlStatementBuilder planner;

    /**
     * The reverse (rollback) statements of the written schema, most recent first.
     */
    private final List statements;

    /**
     * Maps each {@link SqlTable} to its starting character offset.
     * Populated only if {@code trackIds} is enabled.
     */
    private Map tableIds;

    /**
     * Maps each {@link SqlColumn} to its starting character offset.
     * Populated only if {@code trackIds} is enabled.
     */
    private Map columnIds;

    /**
     * Stores per-record row-level character offsets as maps from table to offset.
     * Populated only if {@code trackIds} is enabled.
     */
    private List batchRowIds;

    /**
     * Number of records exported.
     */
    private long recordCount;

    /**
     * Total time spent exporting records (in ms).
     */
    private long durationMillis;

    /**
     * Total number of SQL statements written.
     */
    private long statementCount;

    /**
     * Total number of bytes of the written INSERT statements.
     */
    private long affectedRows;

    /**
     * Convenience constructor using a file-based {@link FileTarget}.
     *
     * @param rootDir        the location passed to the {@link FileTarget}
     * @param target         the relation mapping target
     * @param recordRootDir  the root dir for session recordings
     */
    public ScriptExport(String rootDir, RelationMapping target, File recordRootDir) {
        // File exports skip offset tracking and always prepare the source.
        this(new FileTarget(rootDir), target, false, true, recordRootDir);
    }

    /**
     * Constructor allowing custom {@link Target} implementation.
     *
     * @param writer        the SQL output target
     * @param target        the relation mapping target
     * @param trackIds      whether to track offsets for generated statements
     * @param dropAndCreate whether to prepare the export source before writing the schema
     * @param recordRootDir  the root dir for session recordings
     */
    public ScriptExport(Target writer, RelationMapping target, boolean trackIds, boolean dropAndCreate,File recordRootDir) {
        this.writer = writer;
        this.target = target;

        ExportSource source = target.getSource();
        // Built here rather than in start, so no database restrictions are bound; the dialect
        // comes from the source settings as they are now.
        planner = new SqlStatementBuilder(source);

        statements = new LinkedList();
        this.trackIds = trackIds;
        this.recordSession = new SqlRecordSession("Export to Script",recordRootDir);

        recordCount = 0L;
        durationMillis = 0L;
        statementCount = 0L;
        affectedRows = 0L;

        this.dropAndCreate = dropAndCreate;
    }

    /**
     * Returns the target mapping for this export.
     *
     * @return the relation mapping target
     */
    @Override
    public RelationMapping getTarget() {
        return target;
    }

    /**
     * Returns statistics about the current export session.
     *
     * @return runtime export statistics
     */
    @Override
    public ExportStats getStats() {
        return new ExportStats(
                recordCount,
                Duration.ofMillis(durationMillis),
                statementCount,
                affectedRows
        );
    }

    /**
     * Returns the current record session for logging and tracking.
     *
     * @return the record session
     */
    @Override
    public SqlRecordSession getRecordSession() {
        return recordSession;
    }

    @Override
    public List getStatements() {
        return statements;
    }

    /**
     * Constructs an {@link IdLookup} object for character-offset reference lookup.
     * <p>
     * This is only meaningful if {@code trackIds} was enabled; otherwise all lookups return null.
     * </p>
     *
     * @return a lookup instance for export ID references
     */
    public IdLookup getIdLookup() {
        // Passes the live maps. Without trackIds all three are null and every lookup returns null.
        return new IdLookup(tableIds, columnIds, batchRowIds);
    }

    /**
     * Initializes the export writer and writes the schema statements.
     * Optionally drops the tables and tracks ID offsets.
     */
    @Override
    public void start() {
        openWriter();

        // The maps are only created here, so offsets exist only after start.
        if (trackIds) {
            tableIds = new HashMap();
            columnIds = new HashMap();
            batchRowIds = new ArrayList();
        }

        if (dropAndCreate) {
            target.prepareSource();
        }

        target.bindSession(recordSession);

        try {
            DropMode dropMode = target.getDropMode();
            if (!dropMode.equals(DropMode.NO_DROP)) {
                // Drop statements are written without reverses.
                for (ExportTaskContext drop : (List<ExportTaskContext>) planner.buildDropTables(dropMode.equals(DropMode.DROP_CASCADE))) {
                    scriptWriter.writeLine(drop.getSourceSink().toSqlString());
                }
            }

            // Create tables
            for (ExportTaskContext create : (List<ExportTaskContext>) planner.buildCreateTables()) {
                String sql = create.getSourceSink().toSqlString();

                if (trackIds) {
                    // Taken before writeLine, so this is the offset of the first character of the
                    // CREATE statement.
                    tableIds.put(create.getMapping(), scriptWriter.charCount);
                    Map options = create.getOptions();
                    for (SqlColumn column : (Set<SqlColumn>) options.keySet()) {
                        // Statement start plus in-statement offset: a CREATE written at 200 with a
                        // column at 18 gives 218.
                        columnIds.put(column, scriptWriter.charCount + (Integer) options.get(column));
                    }
                }

                scriptWriter.writeLine(sql);

                SqlScript rollback = create.getTargetSink();
                if (rollback != null) {
                    // Prepended, so statements lists the newest reverse first and foreign key
                    // drops come ahead of table drops.
                    statements.add(0, rollback);
                }
            }

            // Apply foreign key constraints
            for (ExportTaskContext updateTable : (List<ExportTaskContext>) planner.buildAlterTables()) {
                scriptWriter.writeLine(updateTable.getSourceSink().toSqlString());

                SqlScript rollback = updateTable.getTargetSink();
                if (rollback != null) {
                    statements.add(0, rollback);
                }
            }
        } catch (IOException e) {
            throw new ExportException(e);
        }
    }

    /**
     * Opens the writer for the SQL script target.
     */
    private void openWriter() {
        try {
            writer.open();
        } catch (IOException e) {
            throw new ExportException(e);
        }

        scriptWriter = new ScriptWriter(writer);
    }

    /**
     * Converts a source record into INSERT statements and writes them to the output stream.
     *
     * @param sourceRecord the source-normalized record
     * @param record       the raw BSON document
     * @param listener     a listener to notify if the record is skipped
     */
    @Override
    public void write(RootDocument sourceRecord, Document record, SkipListener listener) {
        try {
            // Mapping runs before anything is written, so a mapping failure leaves no partial
            // comment in the script.
            RecordMapping recordMapping = target.mapRecord(recordSession, sourceRecord);

            scriptWriter.writeNewline();
            scriptWriter.writeLine("-- { _id: " + sourceRecord.getIdValue() + " }");

            List plannedInserts = planner.buildInserts(recordMapping);

            Map rowIds = null;
            if (trackIds) {
                rowIds = new HashMap();
            }

            // The duration covers only writing the inserts, not mapping or planning.
            long now = System.currentTimeMillis();
            for (ExportTaskContext insert : (List<ExportTaskContext>) plannedInserts) {
                if (trackIds) {
                    SqlTable table = insert.getMapping();
                    if (rowIds != null) {
                        // putIfAbsent keeps the offset of the first INSERT for each table within
                        // this record.
                        rowIds.putIfAbsent(table, scriptWriter.charCount);
                    }
                }

                String sql = insert.getSourceSink().toSqlString();
                scriptWriter.writeLine(sql);

                // Track metrics; the script export counts written bytes instead of affected rows
                statementCount++;
                // getBytes uses the platform default charset, so this count can differ between
                // platforms.
                affectedRows += sql.getBytes().length;
            }

            durationMillis += System.currentTimeMillis() - now;

            recordCount++;
            if (trackIds) {
                // Added once per completed write, so the list index matches the record's ordinal
                // counted from zero.
                batchRowIds.add(rowIds);
            }

        } catch (IOException e) {
            throw new ExportException(e);
        }
    }

    /**
     * Closes the {@link ScriptWriter} and the record session.
     */
    @Override
    public void close() {
        try {
            // If closing the writer fails, the record session is not closed.
            scriptWriter.close();
            recordSession.close();
        } catch (IOException e) {
            throw new ExportException(e);
        }
    }

}
