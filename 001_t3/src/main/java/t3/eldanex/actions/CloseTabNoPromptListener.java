package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.dock.DockItem;

/**
 * A selection closes the active tab at once, without asking its content.
 */
class CloseTabNoPromptListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    CloseTabNoPromptListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DockItem tab = owner.session.getSelectedTab();
        // Tabs without a close button are never closed here; other tabs are disposed without their
        // content being asked.
        if (tab != null && tab.getShowClose()) {
            tab.dispose();
        }
    }
}
