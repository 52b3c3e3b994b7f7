package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Steps into the selected column of the table view.
 */
class StepIntoColumnListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    StepIntoColumnListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null when no docs view is active; the action then does nothing.
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            // navigateToDetail decides what the selected column leads to; this listener passes no
            // column of its own.
            panel.navigateToDetail();
        }
    }
}
