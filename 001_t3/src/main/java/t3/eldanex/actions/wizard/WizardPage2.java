package t3.eldanex.actions.wizard;

import java.io.Serializable;

/**
 * One page of a {@link WizardDialog}; it builds its controls in the parent it is given and moves
 * its values from and to the wizard's data.
 */
public interface WizardPage2 {

    /**
     * May return null. The dialog then shows an empty title.
     */
    String getTitle();

    /** Copies the page's input into the wizard's data. */
    void storeSettings(Serializable data);

    /** Shows the wizard's data on the page. */
    void loadSettings(Serializable data);
}
