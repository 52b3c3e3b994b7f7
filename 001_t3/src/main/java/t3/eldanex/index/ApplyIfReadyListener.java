/*
 * Refreshes the panel's JSON editors from the model when a selection arrives, but only while the
 * JSON tab is the one showing.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyIfReadyListener extends SelectionAdapter {

    final IndexEditorTab panel;

    ApplyIfReadyListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!panel.isJsonTabSelected())
            // Do not apply unless the JSON tab is selected
            return;

        panel.updateEditors();
    }
}
