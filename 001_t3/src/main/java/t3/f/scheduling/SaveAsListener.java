/*
 * Handles the Save As button of UnsavedChangesDialog. It closes the dialog with Window.CANCEL, so
 * callers do not treat the answer as discard, then asks the controller to save a new local task of
 * the whole scope.
 */
package t3.f.scheduling;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAsListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    SaveAsListener(UnsavedChangesDialog unsavedChangesDialog) {
        this.dialog = unsavedChangesDialog;
    }

    @Override // org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.dialog.setReturnCode(Window.CANCEL);
        this.dialog.close();
        // The false argument skips the TaskSavedDialog prompt that saveTaskTo otherwise shows
        // after a successful save.
        this.dialog.controller.saveTaskTo(this.dialog.getParentShell(), false, TaskScope.ALL, TaskLocation.LOCAL);
    }
}
