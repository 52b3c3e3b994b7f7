package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the manual changes in the JSON editors: they show the index definition again.
 */
class RevertEditorsListener extends SelectionAdapter {
    final IndexEditorTab panel;

    RevertEditorsListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Overwrites any unsaved text in the editors, with no confirmation step.
        panel.updateEditors();
    }
}
