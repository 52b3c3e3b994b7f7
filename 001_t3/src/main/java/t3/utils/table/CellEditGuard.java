package t3.utils.table;

/**
 * Decides whether a cell of a column may be edited.
 */
public interface CellEditGuard {
    /**
     * Returning false blocks editing even when the column's editor provider would allow it.
     */
    boolean canEdit(Object element);
}
