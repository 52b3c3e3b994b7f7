/*
 * Forwards each selection of the rescan checkbox to updateSpinnerState, which enables the document
 * count spinner only while the box is checked and rereads the count.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanSelectionHandler extends SelectionAdapter {

    final ResetConfigurationDialog editor;

    ScanSelectionHandler(ResetConfigurationDialog _editor) {
        editor = _editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.updateSpinnerState();
    }
}
