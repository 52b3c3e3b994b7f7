package t3.eldanex.actions.wizard;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;

/**
 * A step of a {@link WizardDialog}: the page it shows and the steps around it, worked out from the
 * wizard's state and data. The final step shows no page.
 */
public interface PageStep<S> {

    /**
     * Builds the page inside parent. The dialog disposes parent when it moves to another step, and
     * the page's controls go with it.
     */
    WizardPage2 createPage(S state, Composite parent, PageHost host);

    /** The step after this one, or null while the data does not allow going on. */
    PageStep<S> next(S state, Serializable data);

    /** The step before this one, or null on the first step. */
    PageStep<S> previous(S state, Serializable data);

    /**
     * Reaching a final step through Next closes the dialog, so a final step gets no page.
     */
    boolean isFinish();
}
