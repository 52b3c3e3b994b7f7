/*
 * Opens LoginCodeDialog over the panel's shell when the login-code link is clicked, passing the
 * same AuthCodeHandler that the sign-in button used.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.auth.AuthCodeHandler;

class LoginCodeListener extends SelectionAdapter {

    final AuthCodeHandler loginFlow;
    final LicenseStatusPanel panel;

    LoginCodeListener(LicenseStatusPanel licenseStatusPanel, AuthCodeHandler authCodeHandler) {
        this.panel = licenseStatusPanel;
        this.loginFlow = authCodeHandler;
    }

    public void widgetSelected(SelectionEvent event) {
        (new LoginCodeDialog(this.panel.getShell(), this.loginFlow)).open();
    }

}
