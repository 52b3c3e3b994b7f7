/*
 * On selection, copies the allow-disk-use button state into the composite, marks the composite
 * dirty, and refreshes its stage tabs from index 0 and then its state.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionSelectListener extends SelectionAdapter {
    final AggregationComposite controller;

    CollectionSelectListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.controller.allowDiskUse = this.controller.allowDiskUseButton.getSelection();
        this.controller.setDirty(true);
        this.controller.refreshStageTabs(0, true);
        this.controller.refreshState();
    }
}
