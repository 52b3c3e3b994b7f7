/*
 * Lets the forgot-password link close the MasterPasswordDialog with its own return code, so
 * whoever opened the dialog can tell this choice apart from OK and Cancel.
 */
package t3.utils.keystore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForgotPasswordListener extends SelectionAdapter {
    final MasterPasswordDialog dialog;

    ForgotPasswordListener(MasterPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // return code 17 marks the "forgot password" choice
        dialog.setReturnCode(17);
        dialog.close();
    }
}
