/*
 * Forwards a button selection to the owning EditorDialog's apply method and holds no other state
 * or logic.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {
    final EditorDialog owner;

    ApplyListener(EditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.apply();
    }
}
