package t3.utils.gridfs;

/**
 * What to do in case of duplicate filenames
 * 
 * 
 */
public enum DuplicateAction {
    /**
     * Each constant names one possible reaction to a target name that already exists.
     */
    CREATE_COPY, OVERWRITE, SKIP, BREAK
}
