package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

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
        // 512 is the up direction; ActionSendKeyDown uses 256 for the opposite way.
        owner.session.traverseDockItem(owner.session.getSelectedTab(), 512);
    }
}
