/*
 * Forwards a selection event to EditorDialog.clearMode with the argument false and ignores the
 * event's details.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearModeListener extends SelectionAdapter {
    final EditorDialog owner;

    ClearModeListener(EditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearMode(false);
    }
}
