/*
 * Rebuilds the tree's context menu each time it opens, so the enabled state of each item follows
 * the selection at that moment rather than when the menu was attached.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter {
    final CommandController actions;
    final FieldTreePanel panel;

    MenuShownListener(CommandController actions, FieldTreePanel panel) {
        this.actions = actions;
        this.panel = panel;
    }

    @Override
    public void menuShown(MenuEvent e) {
        TreeContextMenu.populateMenu(actions, panel);
    }
}
