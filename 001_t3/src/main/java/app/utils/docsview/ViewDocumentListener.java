/*
 * View-document toolbar listener. After preparing the action, it reads the current menu state and
 * shows a hint unless that state allows JSON viewing; otherwise it opens the document viewer.
 * Unlike the edit listener, it has no read-only check.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Shows the View Document dialog for the selected document.
 */
class ViewDocumentListener extends SelectionAdapter {

    final DocsViewPanel view;

    ViewDocumentListener(DocsViewPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.prepareAction();
        DocsViewState selectedItems = view.currentMenuState();
        if (!selectedItems.isViewJson()) {
            MessageDialogs.showInformation(view.getShell(), "View", "Please select the specific document to view.");
            return;
        }
        view.viewDocument();
    }
}
