/*
 * Forwards each selection event of the widget it is attached to straight to the dialog's add
 * method.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddListener extends SelectionAdapter {
    final RoleEditorDialog view;

    AddListener(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.add();
    }
}
