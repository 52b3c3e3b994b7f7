package app.utils.gui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.Feature;

/**
 * Tells the user that a feature needs another license, offering a trial where one can be renewed.
 */
public final class FeatureUpgradePrompt {

    private FeatureUpgradePrompt() {
    }

    public static TrialDialogResult show(Shell shell, Feature feature) {
        // Everything, including the result, is decided by TrialMessageDialog.showFeatureDialog.
        return TrialMessageDialog.showFeatureDialog(shell, feature);
    }
}
