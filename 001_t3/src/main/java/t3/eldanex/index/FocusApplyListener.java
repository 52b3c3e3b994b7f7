/*
 * Calls the panel's openStages whenever the widget it is attached to reports a selection.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FocusApplyListener extends SelectionAdapter {

    final IndexEditorTab panel;

    FocusApplyListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.openStages();
    }
}
