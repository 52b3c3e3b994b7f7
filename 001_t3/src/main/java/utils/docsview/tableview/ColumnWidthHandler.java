package utils.docsview.tableview;

import app.utils.docsview.DocsTableViewState;
import t3.utils.table.ColumnListener;
import t3.utils.table.GridColumn;

/**
 * Keeps the width the user gives a column in the table state. A hidden column dragged wider than
 * its collapsed width is shown again.
 */
class ColumnWidthHandler implements ColumnListener {

    final DocsTableView view;
    final GridColumn column;
    final DocsTableViewState state;
    final DocsField field;
    final int collapsedWidth;

    ColumnWidthHandler(DocsTableView view, GridColumn column, DocsTableViewState state, DocsField field, int collapsedWidth) {
        this.view = view;
        this.column = column;
        this.state = state;
        this.field = field;
        this.collapsedWidth = collapsedWidth;
    }

    @Override
    public void columnResized(GridColumn resized, int width) {
        if (state.isHidden(field)) {
            // Widening past the collapsed width is taken as a request to show; narrower drags
            // leave the column hidden and its width unsaved.
            if (width > collapsedWidth) {
                state.showField(field);
                state.setWidth(field, width);
                column.setText(field.getName());
                // its cells, blank while hidden, are read again
                column.getViewer().getControl().clear();
            }
            return;
        }
        // A zero width is not stored, so the last positive width is kept.
        if (width > 0) {
            state.setWidth(field, width);
        }
    }
}
