/*
 * Toolbar listener for the add button: on selection the view first prepares for an action, then
 * opens its insert dialog, always in that order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the Insert Document dialog.
 */
class AddDocumentListener extends SelectionAdapter {

    final LiveCollectionView view;

    AddDocumentListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.prepareAction();
        view.openInsertDialog();
    }
}
