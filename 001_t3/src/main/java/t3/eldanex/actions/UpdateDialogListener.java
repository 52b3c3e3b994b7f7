package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Shows the Update Dialog of the active documents view.
 */
class UpdateDialogListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    UpdateDialogListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null when no docs view is active; the action then does nothing.
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            // Prepares the panel before the dialog opens, so this call must stay first.
            panel.prepareAction();
            panel.openUpdateDialog(false);
        }
    }
}
