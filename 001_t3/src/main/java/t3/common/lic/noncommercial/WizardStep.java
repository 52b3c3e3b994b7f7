/*
 * Defines the pages of the non-commercial wizard as a chain of steps: each constant builds its own
 * page and names the step before and after it, given the shared LicenseState and the current
 * page's form data. From the contact step the wizard branches on state.valid, and FINISH, which
 * has no page, is the only step reporting isFinish.
 */
package t3.common.lic.noncommercial;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.PageStep;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.eldanex.licensing.LicenseInfoPage;

/**
 * Steps of the non-commercial wizard: the contact details, then the confirmation for an eligible
 * user, or the upgrade options, which must be acknowledged, for any other user.
 */
enum WizardStep implements PageStep<LicenseState> {
    EMAIL_FOR_NON_COMMERCIAL {
        @Override
        public WizardPage2 createPage(LicenseState state, Composite parent, PageHost host) {
            return LicenseInfoPage.createNonCommercialLicensePage(parent, host);
        }

        @Override
        public PageStep<LicenseState> next(LicenseState state, Serializable data) {
            // The branch is read when leaving the contact step, so state.valid must be set by
            // then: true goes to the confirmation, false to the upgrade options.
            return state.valid ? NON_COMMERCIAL_DONE : UPGRADE;
        }

        @Override
        public PageStep<LicenseState> previous(LicenseState state, Serializable data) {
            // First step, so there is nothing to go back to.
            return null;
        }
    },
    UPGRADE {
        @Override
        public WizardPage2 createPage(LicenseState state, Composite parent, PageHost host) {
            return new UpgradePage(state, parent, host);
        }

        @Override
        public PageStep<LicenseState> next(LicenseState state, Serializable data) {
            // data must be a WizardFormData here; until its accepted flag is set there is no next
            // step, which keeps the user on this page.
            return ((WizardFormData) data).accepted ? FINISH : null;
        }

        @Override
        public PageStep<LicenseState> previous(LicenseState state, Serializable data) {
            return EMAIL_FOR_NON_COMMERCIAL;
        }
    },
    NON_COMMERCIAL_DONE {
        @Override
        public WizardPage2 createPage(LicenseState state, Composite parent, PageHost host) {
            return new NonCommercialDonePage(state, parent, host);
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

    /**
     * Default for every step; only FINISH overrides it.
     */
    @Override
    public boolean isFinish() {
        return false;
    }
}
