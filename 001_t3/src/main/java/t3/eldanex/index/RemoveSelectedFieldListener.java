package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, asks the panel to remove the selected field.
 */
class RemoveSelectedFieldListener extends SelectionAdapter {

    final IndexEditorTab panel;

    RemoveSelectedFieldListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only forwards the request; the panel decides which field counts as selected.
        panel.removeSelectedField();
    }
}
