package t3.utils.table;

import java.util.List;

import t3.utils.appprops.PropertyStore;

/**
 * A grid of rows and columns, seen as a list of items whose selection can be read and set.
 */
public interface ColumnTableView {

    /**
     * The selected rows, with the focused column if there is one.
     */
    TableSelection getTableSelection();

    /**
     * A selection without a column leaves the focused column as it is.
     */
    void setTableSelection(TableSelection selection);

    /** Column widths are restored from the store and saved to it when the user resizes them. */
    void bindSettings(PropertyStore store);

    void addResultListener(TableListener listener);

    /** Shows the rows in the columns; the list is kept, so later changes show on refresh. */
    void setItems(List rows, List<? extends GridColumn> columns);
}
