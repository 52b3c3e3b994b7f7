/*
 * Runs the non-commercial sign-up wizard and saves the result when it completes. The license state
 * is computed once, when this object is created. runWizard opens the dialog at the email step, and
 * only a FINISH result leads to applyForm. applyForm submits identity details if any were entered,
 * persists the license store, and enables or disables Core according to the eligibility captured
 * earlier.
 */
package t3.common.lic.noncommercial;

import t3.common.license.IdentityGathering;
import t3.common.license.LicenseManager2;
import t3.common.lic.tracking.ActivationSource;
import t3.eldanex.actions.wizard.WizardDialog;
import t3.utils.AppLicense;

public class NonCommercialWizard {

    private LicenseManager2 licenseManager = new LicenseManager2();
    private LicenseState state = new LicenseState(AppLicense.getConnectionInfo(), licenseManager);

    public boolean runWizard() {
        
        WizardFormData formData = new WizardFormData();

        WizardDialog wiz = new WizardDialog("DataDesk: Let's get started!", state, WizardStep.EMAIL_FOR_NON_COMMERCIAL, formData);
        if (wiz.open() != WizardStep.FINISH) {
            return false;
        }

        formData = (WizardFormData) wiz.getData();

        applyForm(formData);
        return true;
    }

    public boolean applyForm(WizardFormData formData) {
        persist(formData);
        return true;
    }

    private void persist(WizardFormData formData) {
        if (formData.identity.hasDetails()) {
            IdentityGathering.submitWithSource(formData.identity, ActivationSource.SETUP_WIZARD );
        }
        licenseManager.persistStore();
        licenseManager.setCoreEnabled(state.valid);
    }
}
