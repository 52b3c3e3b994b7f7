package t3.eldanex.reschema;

/**
 * Kind of a project source, stored in its map so fromMap can pick the subclass.
 */
public enum StageType {
    /**
     * The kind is stored in source maps, so renaming constants can break reading saved sources.
     */
    SINGLE_COLLECTION,
    MERGE
}
