/*
 * Runs a modal multi-step wizard over a caller's Serializable data, which the constructor
 * deep-copies. open shows a JFace dialog whose Next and Back buttons ask the current PageStep for
 * its neighbour, and showStep swaps in that step's page and loads the copy into it. Each page
 * change stores the page's input back into the copy and checks again which buttons are enabled.
 * Next toward a finishing step records that step as the result and closes.
 */
package t3.eldanex.actions.wizard;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal wizard that walks through the steps of a {@link PageStep} flow. It works on a copy of the
 * data, so a cancelled wizard leaves the caller's data as it was.
 */
public class WizardDialog<S, T extends PageStep<S>> implements PageHost {

    private static final int BACK_ID = IDialogConstants.BACK_ID;
    private static final int NEXT_ID = IDialogConstants.NEXT_ID;
    private static final int WIDTH = 640;

    private final String title;
    private final S state;
    private final Serializable data;

    private T step;
    /**
     * Set only when Next reaches a finishing step; it stays null after Cancel or after the window
     * is closed.
     */
    private T result;
    private WizardPage2 page;
    private Label pageTitle;
    private Composite pageHolder;
    private Composite pageArea;
    private final Frame frame;

    public WizardDialog(String title, S state, T firstStep, Serializable data) {
        this.frame = new Frame(activeShell());
        this.title = title;
        this.state = state;
        this.step = firstStep;
        // SerializationUtils.clone copies the whole object graph through Java serialization. The
        // pages therefore edit a private copy, the caller's object stays unchanged even after
        // Finish, and getData returns the copy.
        this.data = SerializationUtils.clone(data);
    }

    private static Shell activeShell() {
        Display display = Display.getDefault();
        return display.getActiveShell();
    }

    /**
     * Shows the wizard and returns the step it ended on: the final step once finished, else null.
     */
    public T open() {
        // Cleared first so that a cancelled second open does not return the step of an earlier
        // finished run; frame.open blocks until the dialog closes.
        result = null;
        frame.open();
        return result;
    }

    /**
     * The data as the pages left it.
     */
    public Serializable getData() {
        return data;
    }

    private void showStep(T newStep) {
        step = newStep;
        // The previous page's composite, with every control the page built in it, is disposed
        // before the next page is built in a fresh one.
        if (pageArea != null) {
            pageArea.dispose();
        }
        pageArea = new Composite(pageHolder, SWT.NONE);
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pageArea.setLayout(new GridLayout(1, false));
        page = step.createPage(state, pageArea, this);
        pageTitle.setText(page.getTitle() == null ? "" : page.getTitle());
        // Loading comes after createPage so the page's controls exist; pageChanged then stores the
        // same values back and sets the buttons for the new step.
        page.loadSettings(data);
        pageHolder.layout(true, true);
        pageChanged();
        // A fixed width, so that wrapping labels wrap instead of widening the window.
        frame.getShell().setSize(frame.getShell().computeSize(WIDTH, SWT.DEFAULT, true));
    }

    @Override
    public void pageChanged() {
        if (page == null) {
            return;
        }
        page.storeSettings(data);
        // next is asked only after storing, so it judges the current input; when the next step is
        // a finishing one, the Next button reads Finish.
        PageStep<S> next = step.next(state, data);
        Button nextButton = frame.button(NEXT_ID);
        nextButton.setEnabled(next != null);
        nextButton.setText(next != null && next.isFinish() ? IDialogConstants.FINISH_LABEL : IDialogConstants.NEXT_LABEL);
        frame.button(BACK_ID).setEnabled(step.previous(state, data) != null);
        nextButton.getParent().layout();
    }

    /**
     * The dialog window; its Next and Back buttons move through the steps.
     */
    private final class Frame extends Dialog {

        Frame(Shell parent) {
            super(parent);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText(title);
        }

        @Override
        protected org.eclipse.swt.graphics.Point getInitialSize() {
            return getShell().computeSize(WIDTH, SWT.DEFAULT, true);
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            pageTitle = new Label(area, SWT.WRAP);
            pageTitle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            pageTitle.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
            new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            pageHolder = new Composite(area, SWT.NONE);
            pageHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            pageHolder.setLayout(layout);
            return area;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, BACK_ID, IDialogConstants.BACK_LABEL, false);
            createButton(parent, NEXT_ID, IDialogConstants.NEXT_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
            // Called here because JFace builds the dialog area before the button bar. pageHolder,
            // pageTitle and the Back and Next buttons all exist by the time the first page is
            // shown and pageChanged sets its buttons.
            showStep(step);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void buttonPressed(int buttonId) {
            if (buttonId == NEXT_ID) {
                page.storeSettings(data);
                T next = (T) step.next(state, data);
                if (next == null) {
                    return;
                }
                // For example, with steps A, B and a finishing step F: Next on A shows B. Next on
                // B stores B's input, records F, sets OK and closes, so open returns F.
                if (next.isFinish()) {
                    result = next;
                    setReturnCode(OK);
                    close();
                } else {
                    showStep(next);
                }
            } else if (buttonId == BACK_ID) {
                page.storeSettings(data);
                T previous = (T) step.previous(state, data);
                if (previous != null) {
                    showStep(previous);
                }
            } else {
                // Cancel reaches the default handling, which closes the dialog with result still
                // null.
                super.buttonPressed(buttonId);
            }
        }

        Button button(int id) {
            return getButton(id);
        }
    }
}
