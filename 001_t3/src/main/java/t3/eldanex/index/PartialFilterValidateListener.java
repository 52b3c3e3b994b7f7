/*
 * Parses the partial filter expression on demand; a non-null parse result shows a confirmation
 * message, while a null result shows no message and moves focus to the filter editor so it can be
 * corrected.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Check if the partial filter expression is valid
 */
class PartialFilterValidateListener extends SelectionAdapter {

    final IndexEditorTab panel;

    PartialFilterValidateListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.parsePartialFilter() != null)
            MessageDialogs.showMessage(panel.getShell(), "JSON Validation",
                    "Partial filter expression is valid");
        else
            panel.filterEditor.setFocus();
    }
}
