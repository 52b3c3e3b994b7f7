/*
 * Handles the context menu's remove item by calling the dialog's remove through the menu, but only
 * while the dialog's remove button is enabled.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemovePrivilegeListener extends SelectionAdapter {
    final PrivilegeContextMenu parent;

    RemovePrivilegeListener(PrivilegeContextMenu parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (parent.view.removeButton.isEnabled())
            parent.view.remove();
    }
}
