package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Save menu item: writes the script to its file, or asks for a path when it has none.
 */
class SaveItemListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    SaveItemListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This is the same call the main part of the drop-down button makes in
        // SaveDropDownListener.
        this.owner.save();
    }
}
