/*
 * Selection listener that switches the docs view panel to table mode and updates the builder's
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
class ActionViewTable extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionViewTable(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            panel.onViewTypeChanged(ViewMode.TABLE);
            panel.showTableView();
            // The items change only if the panel really ends in table view; otherwise the previous
            // item stays checked. On success exactly one of the three is selected.
            if (panel.isTableView()) {
                owner.treeViewItem.setSelection(false);
                owner.tableViewItem.setSelection(true);
                owner.jsonViewItem.setSelection(false);
            }
        }
    }
}
