package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * Opens the nested object or array of the selected table cell of the active documents view.
 */
class StepIntoCellListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    StepIntoCellListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null when no docs view is active; the action then does nothing.
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            // Uses the panel current at click time; whether the selected cell holds an object or
            // array is left to stepIntoCell.
            panel.stepIntoCell();
        }
    }
}
