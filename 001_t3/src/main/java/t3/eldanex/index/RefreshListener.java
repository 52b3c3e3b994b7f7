package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, asks the panel to apply the field selection.
 */
class RefreshListener extends SelectionAdapter {

    final IndexEditorTab panel;

    RefreshListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.removeSelectedField();
    }
}
