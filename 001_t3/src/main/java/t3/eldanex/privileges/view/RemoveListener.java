/*
 * Forwards each selection of its widget to the dialog's remove method, without checking the remove
 * button's state.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveListener extends SelectionAdapter {
    final RoleEditorDialog view;

    RemoveListener(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.remove();
    }
}
