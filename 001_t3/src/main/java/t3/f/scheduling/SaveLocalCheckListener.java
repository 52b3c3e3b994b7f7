/*
 * Copies the check box state into TaskSaveDialog.alsoSaveLocal on every toggle, writing the
 * protected field through package access, so isAlsoSaveLocal() matches the box when the dialog
 * closes.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SaveLocalCheckListener extends SelectionAdapter {
    final TaskSaveDialog dialog;
    final Button button;
    
    SaveLocalCheckListener(TaskSaveDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.alsoSaveLocal = button.getSelection();
    }
}
