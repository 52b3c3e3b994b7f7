/*
 * Runs the panel's sign-out callback, if one is set, when the sign-out button is pressed.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SignOutListener extends SelectionAdapter {

    final LicenseStatusPanel panel;

    SignOutListener(LicenseStatusPanel licenseStatusPanel) {
        this.panel = licenseStatusPanel;
    }

    public void widgetSelected(SelectionEvent event) {
        if (this.panel.signOutCallback != null) {
            this.panel.signOutCallback.run();
        }
    }

}
