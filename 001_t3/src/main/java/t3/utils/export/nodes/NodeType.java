package t3.utils.export.nodes;

/**
 * The kinds of export source; a saved source map names its kind under "type".
 */
public enum NodeType {
    /**
     * Names below are compared with the "type" of a saved source map, so renaming one changes what
     * maps it matches.
     */
    SERVER,
    DATABASE,
    COLLECTION,
    COLLECTIONS_NODE,
    SYSTEM_COLLECTIONS_NODE,
    VIEWS_NODE,
    GRID_FS_NODE,
    GRID_FS_BUCKET,
    FIND_QUERY,
    AGGREGATION_QUERY,
    NON_SAVEABLE
}
