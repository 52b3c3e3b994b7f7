/*
 * Update-dialog toolbar listener: the view prepares for an action, then opens its update dialog
 * with the flag set to false.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Update Dialog.
 */
class UpdateDialogListener extends SelectionAdapter {

    final DocsViewPanel view;

    UpdateDialogListener(DocsViewPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.prepareAction();
        view.openUpdateDialog(false);
    }
}
