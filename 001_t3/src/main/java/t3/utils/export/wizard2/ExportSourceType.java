package t3.utils.export.wizard2;

/**
 * Where the export wizard takes its documents from.
 */
public enum ExportSourceType {
    CONNECTION_TREE_ITEM,
    FIND_QUERY,
    AGGREGATE_QUERY
}
