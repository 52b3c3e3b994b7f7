/*
 * Forwards each selection of its widget to the dialog's edit method, without checking the edit
 * button's state.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditListener extends SelectionAdapter {
    final RoleEditorDialog view;

    EditListener(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.edit();
    }
}
