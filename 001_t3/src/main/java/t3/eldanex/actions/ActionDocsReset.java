/*
 * Selection listener that calls resetView on the docs view panel that the builder finds.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Docs view action handler, resets the view
 */
class ActionDocsReset extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsReset(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        // When the builder finds no docs view panel, the lookup gives null and the click is simply
        // ignored.
        if (panel != null) {
            panel.resetView();
        }
    }
}
