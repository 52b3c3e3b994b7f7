package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the current view, asking first whether to update it or create a new one.
 */
class SaveThisViewListener extends SelectionAdapter {
    final AggregationComposite controller;

    SaveThisViewListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // This makes the same call as SaveViewListener; the update-or-create question is asked
        // inside promptSaveView.
        this.controller.promptSaveView();
    }
}
