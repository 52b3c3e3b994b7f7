/*
 * Forwards a selection event to EditorDialog.setMode, always passing true, and ignores the event's
 * details.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetModeListener extends SelectionAdapter {
    final EditorDialog owner;

    SetModeListener(EditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setMode(true);
    }
}
