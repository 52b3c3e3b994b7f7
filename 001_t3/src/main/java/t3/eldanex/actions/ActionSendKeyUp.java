package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.dock.DockItem;

/**
 * Counterpart of {@link t3.eldanex.actions.ActionSendKeyDown}
 */
class ActionSendKeyUp extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionSendKeyUp(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selects the previous tab of the session (wrapping); ActionSendKeyDown goes the other way.
        DockItem[] tabs = owner.session.getAllTabs();
        int index = java.util.Arrays.asList(tabs).indexOf(owner.session.getSelectedTab());
        if (tabs.length > 0) {
            owner.session.selectTab(tabs[(index + -1 + tabs.length) % tabs.length]);
        }
    }
}
