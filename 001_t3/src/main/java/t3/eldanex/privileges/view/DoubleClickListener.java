/*
 * On a double click, calls the dialog's edit only while its edit button is enabled, so the gesture
 * follows the button's rules.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final RoleEditorDialog view;

    DoubleClickListener(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (view.editButton.isEnabled())
            view.edit();
    }
}
