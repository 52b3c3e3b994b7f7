package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands selection changes of the shell output's text widget to the shell output.
 */
class ShellOutputSelectionListener extends SelectionAdapter {
    final ShellOutput owner;

    ShellOutputSelectionListener(ShellOutput owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The whole event is passed on, so the shell output reads the selection from the event
        // itself.
        owner.onSelectionChanged(e);
    }
}
