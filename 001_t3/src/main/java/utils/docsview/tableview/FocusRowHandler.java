package utils.docsview.tableview;

import t3.utils.table.TableListener;
import t3.utils.table.TableSelection;

/**
 * When the focused row or column moves, the model's selection and the filter bar follow it.
 */
class FocusRowHandler implements TableListener {

    final DocsTableView view;

    FocusRowHandler(DocsTableView view) {
        this.view = view;
    }

    /**
     * A focus move without any selection change still refreshes, so the remembered column stays
     * current.
     */
    @Override
    public void focusChanged(TableSelection selection) {
        view.refreshSelection();
    }
}
