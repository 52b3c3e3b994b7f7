/*
 * Opens the preferences dialog at its NETWORK page over the panel's shell when the proxy settings
 * link is clicked.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencesDialog;

class NetworkSettingsListener extends SelectionAdapter {

    final LicenseStatusPanel panel;

    NetworkSettingsListener(LicenseStatusPanel licenseStatusPanel) {
        this.panel = licenseStatusPanel;
    }

    public void widgetSelected(SelectionEvent event) {
        PreferencesDialog.open(this.panel.getShell(), MongoToolKind.NETWORK);
    }

}
