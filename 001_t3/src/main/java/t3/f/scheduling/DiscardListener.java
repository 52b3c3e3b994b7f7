package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The only button that returns 0, meaning the changes are discarded and the tab may close.
 */
class DiscardListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    DiscardListener(UnsavedChangesDialog unsavedChangesDialog) {
        this.dialog = unsavedChangesDialog;
    }

    @Override // org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.dialog.setReturnCode(0);
        this.dialog.close();
    }
}
