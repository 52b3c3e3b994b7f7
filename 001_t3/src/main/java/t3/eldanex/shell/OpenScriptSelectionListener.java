/*
 * Each press of the open button calls openScriptFile on the owning editor panel. The listener
 * keeps nothing besides that panel reference.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that opens a script file.
 */
class OpenScriptSelectionListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    OpenScriptSelectionListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.openScriptFile();
    }
}
