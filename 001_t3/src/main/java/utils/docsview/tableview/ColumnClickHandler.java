package utils.docsview.tableview;

import java.util.Objects;

import app.utils.docsview.DocsTableViewState;
import t3.utils.table.ColumnListener;
import t3.utils.table.GridColumn;

/**
 * A click on a column header sorts the rows by the column: ascending, then descending, then back
 * to the order they were loaded in. A hidden column is shown again instead.
 */
class ColumnClickHandler implements ColumnListener {

    final DocsTableView view;
    final DocsTableViewState state;
    final DocsField field;

    ColumnClickHandler(DocsTableView view, DocsTableViewState state, DocsField field) {
        this.view = view;
        this.state = state;
        this.field = field;
    }

    @Override
    public void columnClicked(GridColumn column) {
        // On a hidden column the click only shows it; the sort is left unchanged.
        if (state.isHidden(field)) {
            view.toggleColumnVisibility(column, field);
            return;
        }
        DocsViewModel model = view.model;
        // Fields are compared by name, so a different field with the same name counts as the same
        // column.
        boolean sameField = model.getSortField().map(f -> Objects.equals(f.getName(), field.getName())).orElse(false);
        SortOrder order = model.getViewState().getSortOrder();
        SortOrder next;
        // A click on a different column starts again at ascending, whatever the current order.
        if (!sameField || order == SortOrder.Natural) {
            next = SortOrder.Ascending;
        } else if (order == SortOrder.Ascending) {
            next = SortOrder.Descending;
        } else {
            next = SortOrder.Natural;
        }
        // The sort is applied by showing a new model rather than changing the current one.
        view.parentView.showModel(model.withViewState(model.getViewState().withSort(field.getName(), next)));
    }
}
