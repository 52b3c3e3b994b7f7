/*
 * When the roles table gains focus, asks the application window to activate itself for this tab's
 * shell.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RolesFocusAdapter extends FocusAdapter {

    final RolesTab owner;

    RolesFocusAdapter(RolesTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.activateAppWindow();
    }

}
