package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reset first asks whether the current view should be saved.
 */
class ResetListener extends SelectionAdapter {
    final AggregationComposite controller;

    ResetListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.controller.promptSaveView();
    }
}
