package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the controller's aggregation when selected.
 */
class ReloadListener extends SelectionAdapter {
    final AggregationComposite controller;

    ReloadListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.controller.reload();
    }
}
