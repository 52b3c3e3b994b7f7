/*
 * Defines the pages of the non-commercial license dialog as a chain of steps. Each constant builds
 * its page and picks the next and previous step from the shared LicenseState and the page's data,
 * where null means there is no step that way. An activated license goes from email to ready to
 * finish. Any other goes from email to upgrade, and reaches finish only once the terms are
 * accepted. FINISH builds no page and is the only step whose isFinish is true.
 */
package t3.eldanex.license.noncommercial;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.PageStep;
import t3.eldanex.actions.wizard.WizardPage2;

/**
 * Steps of the non-commercial license dialog: the contact details, then the confirmation for an eligible
 * user, or the upgrade options, which must be acknowledged, for any other user.
 */
enum NonCommercialWizardStep implements PageStep<LicenseState> {
    EMAIL_FOR_NON_COMMERCIAL {
        @Override
        public WizardPage2 createPage(LicenseState state, Composite parent, PageHost host) {
            // Only the email page comes from a static factory of NonCommercialLicenseWizard; the
            // other pages are constructed directly.
            return NonCommercialLicenseWizard.createPage(state, parent, host);
        }

        @Override
        public PageStep<LicenseState> next(LicenseState state, Serializable data) {
            return state.licenseActivated ? LICENSE_READY : UPGRADE;
        }

        @Override
        public PageStep<LicenseState> previous(LicenseState state, Serializable data) {
            // The email page is the first step, so there is nothing before it.
            return null;
        }
    },
    UPGRADE {
        @Override
        public WizardPage2 createPage(LicenseState state, Composite parent, PageHost host) {
            return new NonCommercialLicensePage(state, parent, host);
        }

        @Override
        public PageStep<LicenseState> next(LicenseState state, Serializable data) {
            // The data must be a NonCommercialLicenseModel. While its terms are not accepted,
            // there is no next step.
            return ((NonCommercialLicenseModel) data).termsAccepted ? FINISH : null;
        }

        @Override
        public PageStep<LicenseState> previous(LicenseState state, Serializable data) {
            return EMAIL_FOR_NON_COMMERCIAL;
        }
    },
    LICENSE_READY {
        @Override
        public WizardPage2 createPage(LicenseState state, Composite parent, PageHost host) {
            return new LicenseReadyPage(state, parent, host);
        }

        @Override
        public PageStep<LicenseState> next(LicenseState state, Serializable data) {
            return FINISH;
        }

        @Override
        public PageStep<LicenseState> previous(LicenseState state, Serializable data) {
            return EMAIL_FOR_NON_COMMERCIAL;
        }
    },
    FINISH {
        @Override
        public WizardPage2 createPage(LicenseState state, Composite parent, PageHost host) {
            return null;
        }

        @Override
        public PageStep<LicenseState> next(LicenseState state, Serializable data) {
            return null;
        }

        @Override
        public PageStep<LicenseState> previous(LicenseState state, Serializable data) {
            return null;
        }

        @Override
        public boolean isFinish() {
            return true;
        }
    };

    @Override
    public boolean isFinish() {
        return false;
    }
}
