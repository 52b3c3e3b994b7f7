/*
 * Enables the filter editor only while the partial checkbox is ticked, and warns when partial and
 * sparse are both selected.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class PartialIndexListener extends SelectionAdapter {

    final IndexEditorTab panel;

    PartialIndexListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.filterEditor.setEnabled(panel.partialCheckbox.getSelection());

        // The warning unticks neither box; it shows again on each selection of the checkbox while
        // both options stay set.
        if (panel.partialCheckbox.getSelection() && panel.sparseButton.getSelection()) {
            MessageDialogs
                    .showWarning(panel.getShell(),
                    "Partial Index",
                    "You also have the \"sparse\" option selected."
                            + "\n\nPlease note that you cannot combine sparse and partial indices.");
        }
    }
}
