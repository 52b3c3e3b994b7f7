package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler - opens the item selected in the tree view
 */
class ActionHideView extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionHideView(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Acts on the tree view's current selection, whichever panel has focus.
        owner.appWindow.getTreeView().openSelected();
    }
}
