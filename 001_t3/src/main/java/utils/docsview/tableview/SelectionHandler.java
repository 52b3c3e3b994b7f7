package utils.docsview.tableview;

import t3.utils.table.TableListener;
import t3.utils.table.TableSelection;

/**
 * A new row selection is passed on to the model and the host; a double click (or Enter) on a row
 * steps into the focused value when that is possible.
 */
class SelectionHandler implements TableListener {

    final DocsTableView view;

    SelectionHandler(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void selectionChanged(TableSelection selection) {
        view.refreshSelection();
    }

    @Override
    public void itemActivated(TableSelection selection) {
        // Activation does nothing unless stepping into the focused value is possible for the
        // current selection.
        if (view.currentContext().isStepInto()) {
            view.addElement(false);
        }
    }
}
