package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.auth.AccountDetails;

class RequestAccessListener extends SelectionAdapter {

    final AccountDetails accountDetails;
    final LicenseStatusPanel panel;

    RequestAccessListener(LicenseStatusPanel licenseStatusPanel, AccountDetails accountDetails) {
        this.panel = licenseStatusPanel;
        this.accountDetails = accountDetails;
    }

    public void widgetSelected(SelectionEvent event) {
        RequestAccessDialog dialog = new RequestAccessDialog(this.panel.getShell());
        dialog.setUser(this.accountDetails.getEmail());
        // The panel's callback is read at click time, so a callback set after construction is
        // still passed on.
        dialog.setRequestCallback(this.panel.requestCallback);
        dialog.open();
    }

}
