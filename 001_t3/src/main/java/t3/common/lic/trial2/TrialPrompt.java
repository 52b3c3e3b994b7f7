package t3.common.lic.trial2;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.license.IdentityGathering;
import t3.common.license.UserDetails;
import t3.eldanex.licensing.TrialReactivationDialog;
import t3.utils.connman.version.Connection2;

/**
 * Offers a new trial after an update to a later version: the user enters their contact details
 * and confirms, or declines.
 */
public class TrialPrompt {

    private final Connection2 version;
    private final boolean unlicensed;
    private final boolean accountLicense;

    /**
     * @param version the running version
     * @param unlicensed true if the user has no license or only a non-commercial one
     * @param accountLicense true if the user's license comes from their account
     */
    public TrialPrompt(Connection2 version, boolean unlicensed, boolean accountLicense) {
        this.version = version;
        this.unlicensed = unlicensed;
        this.accountLicense = accountLicense;
    }

    /**
     * @return true if the user accepted the trial
     */
    public boolean showTrialPrompt() {
        // The running version, the license state and the account flag are only logged; the dialog
        // does not depend on them.
        Logger.info("Offering a trial for version {} (unlicensed: {}, account license: {})", version, unlicensed, accountLicense);
        final Display display = Display.getDefault();
        final TrialReactivationDialog dialog = new TrialReactivationDialog(display.getActiveShell());
        // Cancelling or closing the dialog declines the trial, and no details are stored.
        if (dialog.open() != Window.OK) {
            return false;
        }
        final UserDetails identity = new UserDetails();
        identity.firstName = dialog.getFirstName();
        identity.lastName = dialog.getLastName();
        identity.email = dialog.getEmail();
        // No feature is given. Details left all empty are not stored, yet the trial still counts
        // as accepted.
        IdentityGathering.submit(null, identity);
        return true;
    }
}
