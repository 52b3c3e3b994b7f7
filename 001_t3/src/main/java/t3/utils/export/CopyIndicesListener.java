/*
 * Keeps the dialog's copyIndices field in step with the checkbox on every selection, so the value
 * changes immediately rather than on OK.
 */
package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CopyIndicesListener extends SelectionAdapter {
    final Button button;
    final CopyCollectionDialog dialog;

    CopyIndicesListener(CopyCollectionDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.copyIndices = button.getSelection();
    }
}
