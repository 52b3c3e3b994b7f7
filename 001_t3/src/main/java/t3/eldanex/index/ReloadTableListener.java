package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies the weight selection, then refreshes the tab state in that order.
 */
class ReloadTableListener extends SelectionAdapter {
    final IndexEditorTab owner;

    ReloadTableListener(IndexEditorTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.removeSelectedWeight();
        this.owner.fireStateChanged();
    }
}
