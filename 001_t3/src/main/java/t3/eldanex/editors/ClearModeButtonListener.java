/*
 * Forwards a selection event to EditorDialog.clearMode, always passing false, and ignores the
 * event's details.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearModeButtonListener extends SelectionAdapter {
    final EditorDialog owner;

    ClearModeButtonListener(EditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearMode(false);
    }
}
