/*
 * Action behind the Remove Field item built by RemoveWeightedFieldMenuListener; it reaches the tab
 * through that parent and removes the selected weight.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldListener extends SelectionAdapter {
    final RemoveWeightedFieldMenuListener parent;

    RemoveFieldListener(RemoveWeightedFieldMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.parent.owner.removeSelectedWeight();
    }
}
