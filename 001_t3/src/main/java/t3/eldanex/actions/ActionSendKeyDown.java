package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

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
        // 256 is the down direction passed to the session; ActionSendKeyUp uses 512 for up.
        owner.session.traverseDockItem(owner.session.getSelectedTab(), 256);
    }
}
