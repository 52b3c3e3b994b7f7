/*
 * Keeps no state apart from the panel reference; each selection event, whatever its detail,
 * triggers one call to the panel's save.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the owner's script when selected.
 */
class SaveScriptListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    SaveScriptListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.save();
    }
}
