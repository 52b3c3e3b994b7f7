package t3.f.scheduling;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The only button that returns Window.OK, meaning the changes are discarded and the tab may close.
 */
class DiscardListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    DiscardListener(UnsavedChangesDialog unsavedChangesDialog) {
        this.dialog = unsavedChangesDialog;
    }

    @Override // org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.dialog.setReturnCode(Window.OK);
        this.dialog.close();
    }
}
