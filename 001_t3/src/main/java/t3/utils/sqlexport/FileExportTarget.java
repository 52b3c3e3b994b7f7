package t3.utils.sqlexport;

import java.io.File;

import t3.utils.sqlexport.mongomappings.RelationMapping;

/**
 * Exports a unit into a SQL script file.
 */
public class FileExportTarget extends ExportTarget {

    /**
     * @param path the script file
     * @param logFile the export log; the log of the statements goes to its directory
     */
    public FileExportTarget(String path, RelationMapping mapping, File logFile) {
        // The statements log goes beside the export log, so logFile must have a parent directory.
        super(new ScriptExport(path, mapping, logFile.getParentFile()));
    }
}
