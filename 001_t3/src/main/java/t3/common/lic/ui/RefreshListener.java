/*
 * Handles the refresh button: it shows that work is in progress, then starts a background license
 * check on the panel.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RefreshListener extends SelectionAdapter {

    final Button buttonRefresh;
    final LicenseStatusPanel panel;

    RefreshListener(LicenseStatusPanel licenseStatusPanel, Button button) {
        this.panel = licenseStatusPanel;
        this.buttonRefresh = button;
    }

    public void widgetSelected(SelectionEvent event) {
        // The guard avoids touching a disposed button; the layout and the status check still run
        // either way.
        if (!this.buttonRefresh.isDisposed()) {
            this.buttonRefresh.setEnabled(false);
            this.buttonRefresh.setText("Refreshing...");
        }
        // Lays the panel out again so the button can fit its new label.
        this.panel.layout(true, true);
        this.panel.checkAccountStatus();
    }

}
