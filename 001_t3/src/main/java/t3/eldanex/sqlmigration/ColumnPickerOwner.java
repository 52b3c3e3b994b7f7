package t3.eldanex.sqlmigration;

import org.eclipse.swt.widgets.Menu;

/**
 * A view that lets the user pick the columns of a join.
 */
interface ColumnPickerOwner {

    /** Reloads the columns offered for picking. */
    void refreshColumns();

    /** Fills the given menu with the columns that can be picked. */
    void populateMenu(Menu menu);
}
