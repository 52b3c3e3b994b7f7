package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.al.tabs.ComposablePanel;

/**
 * Handler - shows info for the tree selection when the navigation tree has focus, otherwise performs the action of
 * the active panel
 */
class ActionFocusToggle extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionFocusToggle(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Both the tree widget and its containing control are checked, since focus may sit on
        // either.
        if (owner.appWindow.getTreeView().getViewer().getTree().isFocusControl() ||
            owner.appWindow.getTreeView().getControl().isFocusControl()) {
            owner.appWindow.getTreeView().showServerInfo();
        }
        else {
            // Panels that do not implement Action are skipped, so the shortcut then does nothing.
            ComposablePanel present = owner.session.getSelectedContent();
            if (present instanceof t3.utils.Action) {
                ((t3.utils.Action)present).perform();
            }
        }
    }
}
