/*
 * Runs the non-commercial license wizard. showDialog opens a WizardDialog at the
 * EMAIL_FOR_NON_COMMERCIAL step with a fresh model. Only when the dialog ends on FINISH does it
 * gather identity and update the license store. The LicenseManager2 and LicenseState are created
 * with the wizard object, so the state reflects the license at that moment.
 */
package t3.eldanex.license.noncommercial;

import org.eclipse.swt.widgets.Composite;

import t3.common.license.IdentityGathering;
import t3.common.license.LicenseManager2;
import t3.common.lic.tracking.ActivationSource;
import t3.eldanex.licensing.LicenseInfoPage;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardDialog;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.AppLicense;

public class NonCommercialLicenseWizard {
    private LicenseManager2 keyStore = new LicenseManager2();
    private LicenseState licenseState = new LicenseState(AppLicense.getConnectionInfo(), keyStore);
    private final ActivationSource identitySource;

    public NonCommercialLicenseWizard( ActivationSource identitySource ) {
        this.identitySource = identitySource;
    }

    static WizardPage2 createPage( LicenseState state, Composite parent, PageHost wizard ) {
        return LicenseInfoPage.createNonCommercialLicensePage( parent, wizard );
    }

    public boolean showDialog() {
        NonCommercialLicenseModel pageData = new NonCommercialLicenseModel();
        WizardDialog wiz = new WizardDialog( "My Non-Commercial License", licenseState, NonCommercialWizardStep.EMAIL_FOR_NON_COMMERCIAL, pageData );

        // Any result other than FINISH, such as a cancel, returns false and leaves the license
        // store untouched.
        if ( wiz.open() != NonCommercialWizardStep.FINISH ) return false;

        NonCommercialLicenseModel actualData = ( NonCommercialLicenseModel ) wiz.getData();
        applyLicense( actualData );
        return true;
    }

    /**
     * Identity is gathered before the store is persisted, and the core flag is then set from
     * licenseActivated as captured at construction. Returns true on every path shown.
     */
    public boolean applyLicense( NonCommercialLicenseModel actualData ) {
        IdentityGathering.gatherNonCommercialIdentity( actualData.identity, identitySource );
        keyStore.persistStore();
        keyStore.setCoreEnabled( licenseState.licenseActivated );
        return true;
    }
}
