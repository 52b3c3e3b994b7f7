/*
 * Defines the trial renewal wizard as a fixed chain of steps: the contact page leads to the
 * renewal confirmation, which leads to FINISH. Neither the TrialState nor the form data affects
 * where a step leads, and FINISH, which has no page, is the only step reporting isFinish.
 */
package t3.common.lic.trial;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.PageStep;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.eldanex.licensing.LicenseInfoPage;

/**
 * Steps of the trial renewal wizard: the contact details, then the confirmation.
 */
enum WizardStep implements PageStep<TrialState> {
    EMAIL_FOR_RENEWAL {
        @Override
        public WizardPage2 createPage(TrialState state, Composite parent, PageHost host) {
            return LicenseInfoPage.createTrialExtensionPage(parent, host);
        }

        @Override
        public PageStep<TrialState> next(TrialState state, Serializable data) {
            // No branch: the contact step always leads to the confirmation, whatever was entered.
            return TRIAL_RENEWED;
        }

        @Override
        public PageStep<TrialState> previous(TrialState state, Serializable data) {
            return null;
        }
    },
    TRIAL_RENEWED {
        @Override
        public WizardPage2 createPage(TrialState state, Composite parent, PageHost host) {
            return new TrialRenewedPage(state, parent, host);
        }

        @Override
        public PageStep<TrialState> next(TrialState state, Serializable data) {
            return FINISH;
        }

        @Override
        public PageStep<TrialState> previous(TrialState state, Serializable data) {
            // Going back from the confirmation returns to the contact page.
            return EMAIL_FOR_RENEWAL;
        }
    },
    FINISH {
        @Override
        public WizardPage2 createPage(TrialState state, Composite parent, PageHost host) {
            return null;
        }

        @Override
        public PageStep<TrialState> next(TrialState state, Serializable data) {
            return null;
        }

        @Override
        public PageStep<TrialState> previous(TrialState state, Serializable data) {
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
