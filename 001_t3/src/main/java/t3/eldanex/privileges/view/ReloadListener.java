/*
 * Forwards each selection of its widget to the dialog's reload method, with no enablement check of
 * its own.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
    final RoleEditorDialog view;

    ReloadListener(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.reload();
    }
}
