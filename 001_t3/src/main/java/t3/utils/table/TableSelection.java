/*
 * Holds a grid's selected rows and an optional focused column as an immutable value. The
 * constructor copies the given list into an unmodifiable one, so later changes to the caller's
 * list do not show through. The with methods build new instances instead of changing this one, and
 * EMPTY stands for no rows and no column.
 */
package t3.utils.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The selected rows of a grid and its focused column (if any). Immutable.
 */
public class TableSelection {

    public static final TableSelection EMPTY = new TableSelection(Collections.emptyList(), null);

    private final List rows;
    private final GridColumn column;

    public TableSelection(List rows, GridColumn column) {
        this.rows = Collections.unmodifiableList(new ArrayList(rows));
        this.column = column;
    }

    public static TableSelection of(Object row) {
        return new TableSelection(Collections.singletonList(row), null);
    }

    public static TableSelection fromList(List rows) {
        return new TableSelection(rows, null);
    }

    public List toList() {
        return rows;
    }

    /**
     * The cast is unchecked: a wrong T fails only when an element is read as T, not here.
     */
    public <T> List<T> getSelectedRows() {
        return (List<T>) rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Optional<GridColumn> getFocusedItem() {
        return Optional.ofNullable(column);
    }

    public TableSelection withColumn(GridColumn column) {
        return new TableSelection(rows, column);
    }

    public TableSelection withRows(List rows) {
        return new TableSelection(rows, column);
    }
}
