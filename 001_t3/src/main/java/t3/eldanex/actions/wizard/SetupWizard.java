package t3.eldanex.actions.wizard;

import java.io.Serializable;

/**
 * The first-start setup wizard: a {@link WizardDialog} that is run once and then asked for the
 * data its pages filled in.
 */
public class SetupWizard<S, T extends PageStep<S>> extends WizardDialog<S, T> {

    public SetupWizard(String title, S state, T firstStep, Serializable data) {
        super(title, state, firstStep, data);
    }

    /**
     * Shows the wizard; returns the final step when it was finished, null when cancelled.
     */
    public T run() {
        // Blocks until the dialog closes. Only a finish returns non-null.
        return open();
    }

    /**
     * The data as the pages left it.
     */
    public Serializable getResult() {
        // This is the wizard's own copy. After a cancel it still holds what the pages stored, so
        // check run() first.
        return getData();
    }
}
