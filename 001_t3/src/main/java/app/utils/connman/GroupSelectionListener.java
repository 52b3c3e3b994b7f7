/*
 * Keeps the dialog's target group in step with the group combo: index 0 means root level, stored
 * as a null target, and any other index maps into the group list passed in, shifted by one.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class GroupSelectionListener implements SelectionListener {
    final List<ConnectionNode> groups;
    final ImportConnectionsDialog dialog;

    GroupSelectionListener(ImportConnectionsDialog parent, List<ConnectionNode> groups) {
        this.dialog = parent;
        this.groups = groups;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int sel = this.dialog.groupCombo.getSelectionIndex();

        if (sel == 0) { // Root level selected
            this.dialog.setTargetGroup(null);
            return;
        }

        // Example: combo index 3 reads groups.get(2), so this list must be the same one used to
        // fill the combo.
        ConnectionNode group = this.groups.get(sel - 1); // because the root will always offset by 1

        if (group.equals(this.dialog.targetGroup)) {
            return; // nothing to do here.
        }
        this.dialog.setTargetGroup(group);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Do nothing
    }

}
