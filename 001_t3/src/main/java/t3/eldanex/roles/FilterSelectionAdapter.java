/*
 * Reloads the roles table when the filter combo selection changes, by calling the tab's perform,
 * which reads the new filter.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterSelectionAdapter extends SelectionAdapter {

    final RolesTab owner;

    FilterSelectionAdapter(RolesTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.perform();
    }

}
