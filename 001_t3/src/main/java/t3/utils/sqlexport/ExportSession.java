package t3.utils.sqlexport;

import java.util.List;

import t3.utils.export.sink.DocumentSink;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Represents a data export session from a source to a target.
 *
 * This interface provides access to the target metadata, export statistics,
 * record session diagnostics, and the collected reverse SQL statements.
 *
 */
public interface ExportSession extends DocumentSink {

    /**
     * Returns the target relation mapping for the export session.
     *
     * @return the target mapping
     */
    RelationMapping getTarget();

    /**
     * Returns the export statistics for the session.
     *
     * @return current statistics
     */
    ExportStats getStats();

    /**
     * Returns the record session for logging and diagnostics.
     *
     * @return the session record
     */
    SqlRecordSession getRecordSession();

    /**
     * Returns the reverse (rollback) SQL statements collected during the export.
     *
     * @return a list of reverse SQL statements
     */
    List getStatements();
}
