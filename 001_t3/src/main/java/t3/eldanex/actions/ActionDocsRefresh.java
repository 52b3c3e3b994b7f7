/*
 * Selection listener that refreshes the docs view by calling perform on the panel that the builder
 * finds.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Docs view action handler - refreshes the docs view
 */
class ActionDocsRefresh extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsRefresh(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        // When the builder finds no docs view panel, nothing is refreshed and no error is raised.
        if (panel != null) {
            panel.perform();
        }
    }
}
