/*
 * Each press of the new-script button calls newScript on the owning editor panel. The listener
 * keeps nothing besides that panel reference.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that opens a new script.
 */
class NewScriptSelectionListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    NewScriptSelectionListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.newScript();
    }
}
