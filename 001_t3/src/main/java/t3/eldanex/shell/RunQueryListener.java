package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's saveScript when selected.
 */
class RunQueryListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    RunQueryListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.saveScript();
    }
}
