/*
 * Opens the buy page in the system's default handler when the licensing options button is pressed,
 * tagging the URL with UTM source, medium, campaign and content values.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

class LicensingOptionsListener extends SelectionAdapter {

    final LicenseStatusPanel panel;

    LicensingOptionsListener(LicenseStatusPanel licenseStatusPanel) {
        this.panel = licenseStatusPanel;
    }

    /**
     * The UTM values mark the click as the in-app licensing options button.
     */
    public void widgetSelected(SelectionEvent event) {
        Program.launch(Feature2.buyPage
                .withUtmSource("license-manager")
                .withUtmMedium("button")
                .withUtmCampaign("inapp")
                .withUtmContent("licensing-options")
                .getUrl());
    }

}
