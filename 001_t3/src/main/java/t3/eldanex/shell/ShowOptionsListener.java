package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's openScriptFile when selected.
 */
class ShowOptionsListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    ShowOptionsListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.openScriptFile();
    }
}
