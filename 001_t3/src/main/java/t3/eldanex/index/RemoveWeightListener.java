package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected weight, then refreshes the tab state in that order.
 */
class RemoveWeightListener extends SelectionAdapter {
    final IndexEditorTab owner;

    RemoveWeightListener(IndexEditorTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.removeSelectedWeight();
        // Fired after the removal, so listeners see the weights without the removed one.
        this.owner.fireStateChanged();
    }
}
