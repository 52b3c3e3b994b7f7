/*
 * Runs the trial renewal wizard from its email step and applies the collected data only if the
 * dialog returns FINISH. Identity details are submitted when present, with a null first argument
 * instead of an activation source, and the license store then renews the trial. The store and
 * trial state are created together with this object.
 */
package t3.common.lic.trial;

import t3.common.license.IdentityGathering;
import t3.common.license.LicenseManager2;
import t3.eldanex.actions.wizard.WizardDialog;

public class TrialExtendWizard {

    private LicenseManager2 licenseStore = new LicenseManager2();
    private TrialState state = new TrialState();

    public boolean runExtension() {
        TrialFormData data = new TrialFormData();
        
        WizardDialog wiz = new WizardDialog("DataDesk: Let's get started!", state, WizardStep.EMAIL_FOR_RENEWAL, data);

        if (wiz.open() != WizardStep.FINISH) {
            return false;
        }
        
        data = (TrialFormData) wiz.getData();

        applyData(data);
        return true;
    }

    public boolean applyData(TrialFormData data) {
        persist(data);
        return true;
    }

    private void persist(TrialFormData data) {
        if (data.identity.hasDetails()) {
            IdentityGathering.submit(null, data.identity);
        }
        licenseStore.renewTrial();
    }
}
