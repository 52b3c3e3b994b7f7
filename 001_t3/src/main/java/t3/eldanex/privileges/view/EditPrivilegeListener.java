/*
 * Runs the dialog's edit when the context menu's edit item is chosen, reaching the dialog through
 * the menu and checking the edit button first.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditPrivilegeListener extends SelectionAdapter {
    final PrivilegeContextMenu parent;

    EditPrivilegeListener(PrivilegeContextMenu parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (parent.view.editButton.isEnabled())
            parent.view.edit();
    }
}
