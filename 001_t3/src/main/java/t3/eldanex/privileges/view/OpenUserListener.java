/*
 * Passes a selection of the user context menu's open item to the dialog's openUser method, reached
 * through the menu's view field.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenUserListener extends SelectionAdapter {
    final UserContextMenu parent;

    OpenUserListener(UserContextMenu parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.view.openUser();
    }
}
