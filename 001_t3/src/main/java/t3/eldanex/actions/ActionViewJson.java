/*
 * Selection listener that switches the docs view panel to JSON mode and updates the builder's
 * three view menu items to match.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.ViewMode;

/**
 * Drop down menu action handler
 */
class ActionViewJson extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionViewJson(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            panel.onViewTypeChanged(ViewMode.JSON);
            panel.showJsonView();
            // The items change only if the panel really ends in JSON view; otherwise the previous
            // item stays checked. On success exactly one of the three is selected.
            if (panel.isJsonView()) {
                owner.treeViewItem.setSelection(false);
                owner.tableViewItem.setSelection(false);
                owner.jsonViewItem.setSelection(true);
            }
        }
    }
}
