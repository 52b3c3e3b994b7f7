package t3.utils.table;

import org.eclipse.swt.widgets.Event;

/**
 * Told of what happens to one column of a grid.
 */
public interface ColumnListener {

    /** The user resized the column. */
    default void columnResized(TableColumn2 column, int width) {
    }

    /** The column header was clicked. */
    default void columnClicked(TableColumn2 column) {
    }

    /** A context menu was asked for over the column header. */
    default void headerMenuRequested(TableColumn2 column, Event event) {
    }

    /** A cell of the column was clicked. */
    default void cellClicked(TableColumn2 column, Object row, Event event) {
    }
}
