/*
 * Opens the privacy policy address from Feature2 in the system's default program on any click of
 * the privacy link, ignoring which anchor was clicked and the dialog it holds.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

class PrivacyLinkListener extends SelectionAdapter {
    final ImportLicenseDialog dialog;

    PrivacyLinkListener(ImportLicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(Feature2.privacyPolicy.getUrl());
    }
}
