/*
 * Selection listener whose one menu item does one of two removals in the docs view, chosen from
 * the panel's current menu state.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;

/**
 * Docs view action handler
 */
class ActionDocsDelete extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsDelete(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            DocsViewState menuState = panel.currentMenuState();
            // Document deletion is checked first, so when the state allows both, fields are left
            // alone. When it allows neither, the click does nothing.
            if (menuState.isDeleteDoc()) {
                panel.onDeleteRequestedTable();
            }
            else if (menuState.isRemoveField()) {
                panel.removeSelectedFields();
            }
        }
    }
}
