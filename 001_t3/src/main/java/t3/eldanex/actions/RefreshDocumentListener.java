package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Reloads the document of the selected node.
 */
class RefreshDocumentListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    /**
     * Holds the menu builder, not a panel, so the active docs view is looked up anew on each
     * selection.
     */
    RefreshDocumentListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null when no docs view is active; the action then does nothing.
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            panel.refreshDocument();
        }
    }
}
