/*
 * Context-menu Remove handler: on selection it reaches the roles tab through the menu listener and
 * starts removing the selected roles, which first asks for confirmation.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMenuItemListener extends SelectionAdapter {

    final RolesMenuListener menuListener;

    RemoveMenuItemListener(RolesMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.owner.removeSelectedRoles();
    }

}
