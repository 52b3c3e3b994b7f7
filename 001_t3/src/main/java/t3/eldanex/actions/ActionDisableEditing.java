/*
 * Selection listener that turns editing off on the session's selected dock tab, while
 * ActionEnableEditing turns it back on.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.dock.DockItem;

/**
 * Action handler
 */
class ActionDisableEditing extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDisableEditing(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DockItem dock = owner.session.getSelectedTab();
        // When the session has no selected tab, the click does nothing.
        if (dock != null) {
            dock.setEditingEnabled(false);
        }
    }
}
