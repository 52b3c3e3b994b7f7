/*
 * Rebuilds the popup menu from the current tree selection each time it is shown, so its items
 * reflect the row selected at that moment.
 */
package t3.utils.taskview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShowListener extends MenuAdapter {
    final TaskTreeView owner;

    final Menu menu;

    MenuShowListener(TaskTreeView owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        owner.fillMenu(menu);
    }
}
