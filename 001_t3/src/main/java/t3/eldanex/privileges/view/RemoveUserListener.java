/*
 * Handles the user context menu's remove item by calling the dialog's removeUser method, reached
 * through the menu's view field.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveUserListener extends SelectionAdapter {
    final UserContextMenu parent;

    RemoveUserListener(UserContextMenu parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.view.removeUser();
    }
}
