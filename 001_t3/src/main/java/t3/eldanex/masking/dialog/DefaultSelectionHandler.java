/*
 * Forwards each selection of ResetConfigurationDialog's create-default checkbox to
 * updateDefaultState, which recomputes the state of the rescan checkbox and the spinner.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DefaultSelectionHandler extends SelectionAdapter {

    final ResetConfigurationDialog editor;

    DefaultSelectionHandler(ResetConfigurationDialog _editor) {
        editor = _editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.updateDefaultState();
    }
}
