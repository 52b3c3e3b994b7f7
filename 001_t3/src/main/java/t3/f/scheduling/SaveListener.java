package t3.f.scheduling;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves without closing the dialog here, and keeps the return code at Window.CANCEL.
 */
class SaveListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    SaveListener(UnsavedChangesDialog unsavedChangesDialog) {
        this.dialog = unsavedChangesDialog;
    }

    @Override // org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.dialog.controller.saveTask(this.dialog.getParentShell());
        this.dialog.setReturnCode(Window.CANCEL);
    }
}
