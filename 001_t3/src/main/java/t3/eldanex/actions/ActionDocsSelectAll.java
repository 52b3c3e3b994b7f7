/*
 * Selection listener that selects every item in the docs view panel that the builder finds.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Menu action handler, selects all items in the docs view
 */
class ActionDocsSelectAll extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsSelectAll(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        // When the builder finds no docs view panel, the lookup gives null and nothing is
        // selected.
        if (panel != null) {
            panel.selectAll();
        }
    }
}
