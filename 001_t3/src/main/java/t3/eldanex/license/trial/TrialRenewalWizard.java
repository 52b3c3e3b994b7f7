/*
 * Runs the trial renewal wizard. showDialog opens a WizardDialog at the EMAIL_FOR_TRIAL_RENEWAL
 * step with a fresh model, and only a FINISH result leads to applyRenewal. applyRenewal gathers
 * identity using the Feature passed in and then renews the trial in the license store. The page
 * factories supply a confirmation page and the email page from LicenseInfoPage.
 */
package t3.eldanex.license.trial;

import org.eclipse.swt.widgets.Composite;

import t3.common.license.IdentityGathering;
import t3.common.license.LicenseManager2;
import t3.eldanex.licensing.LicenseInfoPage;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardDialog;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.Feature;

public class TrialRenewalWizard {
    private final Feature identityHost;
    private final LicenseManager2 licenseStore = new LicenseManager2();
    private final TrialRenewalState trialState = new TrialRenewalState();

    public TrialRenewalWizard( Feature identityHost ) {
        this.identityHost = identityHost;
    }

    static WizardPage2 createTrialPage( TrialRenewalState state, Composite parent, PageHost wizard ) {
        return new TrialRenewedPage( parent );
    }

    static WizardPage2 createRenewalPage( TrialRenewalState state, Composite parent, PageHost wizard ) {
        return LicenseInfoPage.createTrialExtensionPage( parent, wizard );
    }

    public boolean showDialog() {
        TrialRenewalModel pageData = new TrialRenewalModel();
        WizardDialog wiz = new WizardDialog( "Renew Trial", trialState, TrialRenewalWizardStep.EMAIL_FOR_TRIAL_RENEWAL, pageData );

        // Any other outcome returns false without renewing anything.
        if ( wiz.open() != TrialRenewalWizardStep.FINISH ) return false;

        TrialRenewalModel actualData = ( TrialRenewalModel ) wiz.getData();
        applyRenewal( actualData );
        return true;
    }

    /**
     * Identity is gathered before renewTrial is called. Returns true on every path shown.
     */
    public boolean applyRenewal( TrialRenewalModel actualData ) {
        IdentityGathering.gatherTrialRenewalIdentity( identityHost, actualData.identity );
        licenseStore.renewTrial();
        return true;
    }
}
