package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's save and ignores its result.
 */
class SaveListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    SaveListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Whatever save returns is dropped, so a failed save is not reported from here.
        this.owner.save();
    }
}
