/*
 * Each selection flips the shell panel's auto-suggest setting through toggleAutoSuggest; the
 * event's contents are not read.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleAutoSuggestListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    ToggleAutoSuggestListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.toggleAutoSuggest();
    }
}
