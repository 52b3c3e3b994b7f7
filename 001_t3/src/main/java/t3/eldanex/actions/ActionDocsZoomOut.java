/*
 * Selection listener that calls expandAllTable on the docs view panel that the builder finds,
 * while ActionDocsZoomIn collapses instead.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Menu action handler, expands all items in the tree view
 */
class ActionDocsZoomOut extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsZoomOut(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        // When the builder finds no docs view panel, the lookup gives null and nothing is
        // expanded.
        if (panel != null) {
            panel.expandAllTable();
        }
    }
}
