package t3.utils.table;

/**
 * Told of what happens in a grid: selection, focus, activation (double click or Enter) and edits.
 */
public interface TableListener {

    /** The selected rows changed. */
    default void selectionChanged(TableSelection selection) {
    }

    /** The focused row or column changed. */
    default void focusChanged(TableSelection selection) {
    }

    /** A row was double clicked or Enter was pressed on it. */
    default void itemActivated(TableSelection selection) {
    }

    /** A cell of the row was edited. */
    default void itemEdited(Object row) {
    }
}
