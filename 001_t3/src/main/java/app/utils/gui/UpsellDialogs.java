package app.utils.gui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.AppLicense;
import t3.utils.Feature;

/**
 * Dialogs telling the user what a license upgrade would give.
 */
public final class UpsellDialogs {

    private UpsellDialogs() {
    }

    /**
     * Shows the message with the offer of a trial where one can be renewed; BOOSTED only when the
     * license now has the feature.
     */
    public static UpsellResult show(Shell shell, String title, String message, Feature feature) {
        // Shown first, so a trial renewed in the dialog already counts in the check below.
        TrialMessageDialog.showTrialDialog(shell, title, message, feature);
        // BOOSTED also when the license had the feature before the dialog.
        return AppLicense.hasFeature(feature) ? UpsellResult.BOOSTED : UpsellResult.DISMISSED;
    }
}
