/*
 * Gives a menu item or button a way to reach ShellEditorPanel.saveAs, keeping no state beyond the
 * panel reference.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's saveAs and ignores its result.
 */
class SaveAsListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    SaveAsListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.saveAs();
    }
}
