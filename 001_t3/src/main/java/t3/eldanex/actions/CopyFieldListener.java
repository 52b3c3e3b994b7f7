package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.FieldName;

/**
 * Copies the selected field as JSON with its full path.
 */
class CopyFieldListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    CopyFieldListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null when no docs view is active; the action then does nothing.
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            // Differs from the other copy actions only in the FieldName passed; one panel method
            // serves all of them.
            panel.copySelection(FieldName.FIELD);
        }
    }
}
