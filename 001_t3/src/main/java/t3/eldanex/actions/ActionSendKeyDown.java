package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.dock.DockItem;

/**
 * Action handler - passes a traversal on to the active dock item
 */
class ActionSendKeyDown extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionSendKeyDown(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selects the next tab of the session (wrapping); ActionSendKeyUp selects the previous one.
        DockItem[] tabs = owner.session.getAllTabs();
        int index = java.util.Arrays.asList(tabs).indexOf(owner.session.getSelectedTab());
        if (tabs.length > 0) {
            owner.session.selectTab(tabs[(index + 1 + tabs.length) % tabs.length]);
        }
    }
}
