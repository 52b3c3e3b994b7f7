/*
 * Toolbar listener for editing. After the view prepares the action, it reads the current menu
 * state and stops if the view rejects read-only modification. It then shows a hint unless the
 * state allows JSON editing, and otherwise opens the document editor.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Shows the Edit Document dialog for the selected document.
 */
class EditDocumentListener extends SelectionAdapter {

    final DocsViewPanel view;

    EditDocumentListener(DocsViewPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.prepareAction();
        DocsViewState selectedItems = view.currentMenuState();
        // The read-only check comes before the selection check, so a rejected action never reaches
        // the selection hint.
        if (view.rejectIfReadOnly("document modification")) {
            return;
        }
        if (!selectedItems.isEditJson()) {
            MessageDialogs.showInformation(view.getShell(), "Edit", "Please select the specific document to edit.");
            return;
        }
        view.editDocument();
    }
}
