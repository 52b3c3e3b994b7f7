/*
 * Defines a fixed three-step sequence for the trial renewal dialog: the contact page, the
 * confirmation page, then a terminal step that has no page. Each of the two page steps builds its
 * page through a static factory of TrialRenewalWizard. Every step names its neighbours without
 * looking at the state or page data it is given, so the order never branches. FINISH returns null
 * for its page and for both neighbours, and it is the only constant whose isFinish returns true.
 */
package t3.eldanex.license.trial;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.PageStep;
import t3.eldanex.actions.wizard.WizardPage2;

/**
 * Steps of the trial renewal dialog: the contact details, then the confirmation.
 */
enum TrialRenewalWizardStep implements PageStep<TrialRenewalState> {
    EMAIL_FOR_TRIAL_RENEWAL {
        @Override
        public WizardPage2 createPage(TrialRenewalState state, Composite parent, PageHost host) {
            return TrialRenewalWizard.createRenewalPage(state, parent, host);
        }

        @Override
        public PageStep<TrialRenewalState> next(TrialRenewalState state, Serializable data) {
            return TRIAL_RENEWED;
        }

        @Override
        public PageStep<TrialRenewalState> previous(TrialRenewalState state, Serializable data) {
            // Returns null because this is the first step, so the contact page has no step before
            // it.
            return null;
        }
    },
    TRIAL_RENEWED {
        @Override
        public WizardPage2 createPage(TrialRenewalState state, Composite parent, PageHost host) {
            return TrialRenewalWizard.createTrialPage(state, parent, host);
        }

        @Override
        public PageStep<TrialRenewalState> next(TrialRenewalState state, Serializable data) {
            return FINISH;
        }

        @Override
        public PageStep<TrialRenewalState> previous(TrialRenewalState state, Serializable data) {
            return EMAIL_FOR_TRIAL_RENEWAL;
        }
    },
    FINISH {
        @Override
        public WizardPage2 createPage(TrialRenewalState state, Composite parent, PageHost host) {
            // FINISH builds no page; only its isFinish override marks it as the end of the
            // sequence.
            return null;
        }

        @Override
        public PageStep<TrialRenewalState> next(TrialRenewalState state, Serializable data) {
            return null;
        }

        @Override
        public PageStep<TrialRenewalState> previous(TrialRenewalState state, Serializable data) {
            return null;
        }

        @Override
        public boolean isFinish() {
            return true;
        }
    };

    /**
     * This is the default for every constant except FINISH, which overrides it to return true.
     */
    @Override
    public boolean isFinish() {
        return false;
    }
}
