package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Save-as menu item: asks for a path and writes the script there.
 */
class SaveAsItemListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    SaveAsItemListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This goes through saveAs, not save, so a path is asked for even when the script already
        // has a file.
        this.owner.saveAs();
    }
}
