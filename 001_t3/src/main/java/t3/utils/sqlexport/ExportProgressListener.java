package t3.utils.sqlexport;

/**
 * Told of the progress messages and values of each unit of a running migration.
 */
public interface ExportProgressListener {

    /**
     * The progress may be a message or a value, so it is typed Object.
     */
    void onProgress(ExportUnit unit, Object progress);
}
