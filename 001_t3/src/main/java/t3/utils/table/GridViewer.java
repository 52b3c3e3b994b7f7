package t3.utils.table;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;

import t3.utils.widgets.ScrollPosition;
import t3.utils.widgets.SwtHelper;
import utils.docsview.tableview.SortOrder;

/**
 * The viewer of a {@link ScalableControl}: rows, columns, selection, sorting marker and row
 * expansion of a grid showing documents.
 */
public class GridViewer {

    private final ScalableControl control;
    private boolean sortable = true;

    private GridViewer(ScalableControl control) {
        this.control = control;
    }

    /**
     * @param maxColumns how many columns are made at first (0 for all); the others are made when
     *            shown
     */
    public static GridViewer create(ScalableControl control, int maxColumns) {
        // A value of 0 or less means no limit.
        control.setMaxColumns(maxColumns);
        return new GridViewer(control);
    }

    public ScalableControl getControl() {
        return control;
    }

    public void setItems(List rows, List<? extends GridColumn> columns) {
        control.setItems(rows, columns);
    }

    public void addListener(TableListener listener) {
        control.addTableListener(listener);
    }

    public void addFocusListener(FocusListener listener) {
        control.getTable().addFocusListener(listener);
    }

    public void setMultiSelectEnabled(boolean enabled) {
        control.setMultiSelectEnabled(enabled);
    }

    /** Native header (true), or a header in the table's own colors. */
    public void setHeaderPainted(boolean nativeHeader) {
        // A null color gives the platform's default header color back.
        control.getTable().setHeaderBackground(nativeHeader ? null : control.getTable().getBackground());
        control.getTable().setHeaderForeground(nativeHeader ? null : control.getTable().getForeground());
    }

    public void setHeaderVisible(boolean visible) {
        control.setHeaderVisible(visible);
    }

    public void setGridVisible(boolean visible) {
        control.setLinesVisible(visible);
    }

    public Font getFont() {
        return control.getTable().getFont();
    }

    public boolean isDisposed() {
        return control.isDisposed();
    }

    public boolean setFocus() {
        return control.setFocus();
    }

    public List<GridColumn> findColumnsByName(String name) {
        // Several columns can share a name, so every match is returned; name must not be null.
        return control.getColumns().stream().filter(c -> name.equals(c.getName())).collect(Collectors.toList());
    }

    public int indexOfColumn(GridColumn column) {
        return control.getColumns().indexOf(column);
    }

    public Optional<GridColumn> getItemAt(int index) {
        List<GridColumn> columns = control.getColumns();
        return index >= 0 && index < columns.size() ? Optional.of(columns.get(index)) : Optional.empty();
    }

    /** Shows the column and measures it to its content, so its width can be read and fitted. */
    public void showColumn(int index) {
        // packColumn only acts on shown columns, so showColumn must come first.
        control.showColumn(index);
        control.packColumn(index);
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
        if (!sortable) {
            // Clears a marker already set, so a grid that cannot sort shows none.
            control.getTable().setSortColumn(null);
        }
    }

    /** Marks the column as the sorted one; a natural order clears the marker. */
    public void setSortColumn(GridColumn column, SortOrder order) {
        if (!sortable) {
            return;
        }
        // Makes the column first, so getColumn() is not null for one beyond the first maxColumns;
        // an unknown column gives index -1, which showColumn ignores, and the marker is then
        // cleared.
        control.showColumn(indexOfColumn(column));
        if (order == SortOrder.Natural || column.getColumn() == null) {
            control.getTable().setSortColumn(null);
        } else {
            control.getTable().setSortColumn(column.getColumn());
            control.getTable().setSortDirection(order.getSwtSortDirectionCorrected());
        }
    }

    public TableSelection getTableSelection() {
        return control.getTableSelection();
    }

    public void setSelection(TableSelection selection) {
        control.setSelection(selection);
    }

    public void clearSelection() {
        control.clearSelection();
    }

    /** The scroll position of the grid. */
    public ScrollPosition getSelection() {
        // This is the scroll position, not the row selection; getTableSelection gives the rows.
        return SwtHelper.getScrollPosition(control.getTable());
    }

    public void setSelection(ScrollPosition position) {
        SwtHelper.setScrollPosition(control.getTable(), position);
    }

    public void refreshRow(Object row) {
        control.refreshRow(row);
    }

    public void expandAll() {
        // Only a multi-line control shows a difference, but the rows are refreshed either way.
        control.setExpanded(true);
    }

    public void collapseAll() {
        control.setExpanded(false);
    }
}
