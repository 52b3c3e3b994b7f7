/*
 * Handles clicks on links inside a notice message. The link target is parsed as a URI. Action
 * links run an in-app step and are then reported to the bar's listeners. Any other link opens in
 * the system's default handler and closes the notice. Every failure is logged instead of rethrown.
 */
package t3.eldanex.license.notice;

import java.net.URI;
import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.lic.tracking.ActivationSource;
import t3.common.lic.ui.AboutDialogs;
import t3.eldanex.license.noncommercial.NonCommercialLicenseWizard;
import t3.utils.AppLicense;

class NoticeLinkListener extends SelectionAdapter {

    final NoticeBar owner;
    /**
     * When true, unrecognised action links leave the notice on screen.
     */
    final boolean keepOpen;

    NoticeLinkListener(NoticeBar owner, boolean keepOpen) {
        this.owner = owner;
        this.keepOpen = keepOpen;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            // e.text is the link's href, or its visible text when no href is given; a value that
            // is not a valid URI throws and ends in the log below.
            URI uri = URI.create(e.text);
            if ("studio3t-action".equals(uri.getScheme())) {
                // A link without a host makes this switch throw, and that also ends in the log.
                switch (uri.getHost()) {
                    // The notice closes only when the wizard reports success, after the license
                    // state has been refreshed.
                    case "confirmNonCommercial":
                        // show non commercial
                        if (new NonCommercialLicenseWizard(
                                ActivationSource.NOTIFICATION_BAR)
                                .showDialog()) {
                            AppLicense.refreshLicenseState();
                            owner.dismissCurrent(true);
                        }
                        break;
                    case "openLicenseManager":
                        // show license manager
                        AboutDialogs.show(owner.getShell(), false);
                        break;
                    default:
                        // close unless the bar is kept open.
                        if (!this.keepOpen) {
                            owner.dismissCurrent(true);
                        }
                        break;
                }

                // Every action link reaches the listeners as its host name, including a cancelled
                // wizard and the license manager link.
                owner.listeners.forEach(c -> ((Consumer) c).accept(uri.getHost()));

            } else {
                // open link on browser (outside of application)
                Program.launch(e.text);
                owner.dismissCurrent(true);
            }
        } catch (Exception ex) {
            Logger.error(ex, "Unable to execute link message.");
        }
    }

}
