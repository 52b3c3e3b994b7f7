/*
 * Remove-dialog toolbar listener: the view prepares for an action, then opens its remove dialog
 * with the flag set to false.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Remove Dialog.
 */
class RemoveDialogListener extends SelectionAdapter {

    final DocsViewPanel view;

    RemoveDialogListener(DocsViewPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.prepareAction();
        view.openRemoveDialog(false);
    }
}
