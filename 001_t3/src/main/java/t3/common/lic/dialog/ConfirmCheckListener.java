/*
 * Keeps the dialog's OK button enabled exactly while the confirmation checkbox is ticked. On each
 * selection event it reads the package-visible checkbox field and uses the widened getButton.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmCheckListener extends SelectionAdapter {
    final NonCommercialDialog dialog;

    ConfirmCheckListener(NonCommercialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.getButton(IDialogConstants.OK_ID).setEnabled(dialog.confirmCheckbox.getSelection());
    }
}
