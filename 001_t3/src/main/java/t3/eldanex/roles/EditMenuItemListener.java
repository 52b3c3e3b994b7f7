/*
 * Context-menu Edit handler: on selection it reaches the roles tab through the menu listener and
 * opens the selected role's dialog.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMenuItemListener extends SelectionAdapter {

    final RolesMenuListener menuListener;

    EditMenuItemListener(RolesMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.owner.editSelectedRole();
    }

}
