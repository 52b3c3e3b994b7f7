/*
 * Runs when the context menu's Remove Field item is chosen and removes the selected field through
 * the panel held by its parent menu listener.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldActionListener extends SelectionAdapter {

    final RemoveFieldMenuListener parent;

    RemoveFieldActionListener(
            RemoveFieldMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        parent.panel.removeSelectedField();
    }
}
