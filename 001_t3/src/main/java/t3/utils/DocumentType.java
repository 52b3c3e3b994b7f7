package t3.utils;

/**
 * The kinds of script an editor tab opens and saves, with the file types offered for them.
 */
public enum DocumentType {
    AGGREGATION_QUERY("Aggregation Query", FileType.JAVASCRIPT, FileType.ALL),
    MAP_REDUCE("MapReduce Script", FileType.JAVASCRIPT, FileType.ALL),
    SHELL("Script", FileType.JAVASCRIPT, FileType.ALL),
    SQL_SCRIPT("SQL Script", FileType.SQL, FileType.ALL);

    private final String name;
    private final FileType[] fileTypes;

    DocumentType(String name, FileType... fileTypes) {
        this.name = name;
        this.fileTypes = fileTypes;
    }

    public String getName() {
        return name;
    }

    public FileType[] getFileTypes() {
        // A copy, so callers cannot reorder or replace the file types that every use of the
        // constant shares.
        return fileTypes.clone();
    }
}
