package t3.utils.sqlexport;

import java.io.File;

import app.utils.connman.LazyConnection;
import t3.utils.sqlexport.mongomappings.RelationMapping;

/**
 * Exports a unit into a database of a SQL server.
 */
public class DatabaseExportTarget extends ExportTarget {

    /**
     * @param logFile the export log; the log of the statements goes to its directory
     */
    public DatabaseExportTarget(LazyConnection connection, String databaseName, RelationMapping mapping, File logFile) {
        // The statements log goes beside the export log, so logFile must have a parent directory.
        super(new DatabaseExport(connection, databaseName, mapping, logFile.getParentFile()));
    }
}
