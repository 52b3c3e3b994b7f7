/*
 * Handles the Cancel button of UnsavedChangesDialog by setting its return code to Window.CANCEL,
 * which callers do not read as the close-without-saving answer.
 */
package t3.f.scheduling;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets Window.CANCEL and does not call close itself.
 */
class CancelListener extends SelectionAdapter {
    /**
     * The dialog whose return code is set; assigned once in the constructor.
     */
    final UnsavedChangesDialog dialog;

    CancelListener(UnsavedChangesDialog unsavedChangesDialog) {
        this.dialog = unsavedChangesDialog;
    }

    @Override // org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.dialog.setReturnCode(Window.CANCEL);
    }
}
