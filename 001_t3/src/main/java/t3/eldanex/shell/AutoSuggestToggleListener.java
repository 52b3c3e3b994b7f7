/*
 * Forwards each selection of the auto-suggest tool item to the owning editor panel. The panel
 * flips its own auto-suggest setting, and this listener holds no state.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar toggle that switches auto-suggestion on or off.
 */
class AutoSuggestToggleListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    AutoSuggestToggleListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.toggleAutoSuggest();
    }
}
