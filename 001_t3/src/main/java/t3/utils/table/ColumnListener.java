package t3.utils.table;

import org.eclipse.swt.widgets.Event;

/**
 * Told of what happens to one column of a grid.
 */
public interface ColumnListener {

    /** The user resized the column. */
    default void columnResized(GridColumn column, int width) {
    }

    /** The column header was clicked. */
    default void columnClicked(GridColumn column) {
    }

    /** A context menu was asked for over the column header. */
    default void headerMenuRequested(GridColumn column, Event event) {
    }

    /** A cell of the column was clicked. */
    default void cellClicked(GridColumn column, Object row, Event event) {
    }
}
