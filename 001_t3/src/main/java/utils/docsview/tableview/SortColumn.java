package utils.docsview.tableview;

/**
 * What a table column shows: a field of the rows' documents, or the values of an array's elements.
 */
public enum SortColumn {
    Data,
    /**
     * Marks the single empty-path column that holds the values of plain array elements.
     */
    ArrayValue
}
