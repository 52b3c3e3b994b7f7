/*
 * Reads the session's selected tab when the item is chosen and passes it, as a one-element array,
 * to the dock manager's close routine; with no selected tab it does nothing.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.al.tabs.DockManager;
import t3.utils.swt.dock.DockItem;

/**
 * A selection closes the active tab, letting its content refuse.
 */
class CloseTabListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    CloseTabListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DockItem tab = owner.session.getSelectedTab();
        if (tab != null) {
            DockManager.closeTabs(new DockItem[] { tab });
        }
    }
}
