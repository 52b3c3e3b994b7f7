package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Menu action handler, passes the copy action on to the docs view panel
 */
class ActionDocsCopy extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsCopy(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null when no docs view is active; the copy is then skipped with no feedback.
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            panel.copySelection();
        }
    }
}
