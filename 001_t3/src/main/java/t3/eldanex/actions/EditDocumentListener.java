/*
 * Runs Edit Document from the main menu with three guards before the dialog opens: an active docs
 * view, a view that is not read-only, and a selection that allows JSON editing.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Shows the Edit Document dialog for the document selected in the active docs view.
 */
class EditDocumentListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    EditDocumentListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel view = owner.findDocsView();
        if (view == null) {
            return;
        }
        view.prepareAction();
        // The read-only check comes before the selection check, so a read-only view gives its own
        // rejection rather than the selection message.
        if (view.rejectIfReadOnly("document modification")) {
            return;
        }
        if (!view.currentMenuState().isEditJson()) {
            // This path explains to the user why nothing happens, since the menu item itself may
            // be chosen without a single document selected.
            MessageDialogs.showInformation(view.getShell(), "Edit", "Please select the specific document to edit.");
            return;
        }
        view.editDocument();
    }
}
