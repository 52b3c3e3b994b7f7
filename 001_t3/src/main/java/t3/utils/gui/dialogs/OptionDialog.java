package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with any buttons; open() returns the index of the button pressed. The body is the
 * message, or what a function builds in the dialog.
 */
public class OptionDialog extends MessageDialog {

    /** Settings for {@link #open(Shell, String, String, Builder)}. */
    public static class Builder {
        private Severity severity = Severity.INFORMATION;
        /**
         * The default is a single OK button at index 0.
         */
        private String[] buttons = {IDialogConstants.OK_LABEL};
        private boolean cancelable = true;
        private boolean closable = true;

        public Builder severity(Severity severity) {
            this.severity = severity;
            return this;
        }

        public Builder buttons(String... buttons) {
            // The array is kept as given, not copied.
            this.buttons = buttons;
            return this;
        }

        /** Whether Escape closes the dialog (returning -1). */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Whether the dialog has a close button in its title bar. */
        public Builder closable(boolean closable) {
            this.closable = closable;
            return this;
        }
    }

    /**
     * This is a raw Function. It gets the parent Composite and must return a Control, or the cast
     * in createCustomArea fails.
     */
    private final Function messageFn;
    /**
     * Only open(Builder) changes this. The constructors leave it true.
     */
    private boolean cancelable = true;

    public OptionDialog(Shell parentShell, String title, Image titleImage, String message, int type,
            String[] buttonLabels, int defaultIndex) {
        this(parentShell, title, titleImage, message, type, buttonLabels, defaultIndex, null);
    }

    public OptionDialog(Shell parentShell, String title, Image titleImage, String message, int type,
            String[] buttonLabels, int defaultIndex, Function messageFn) {
        super(parentShell, title, titleImage, message, type, buttonLabels, defaultIndex);
        this.messageFn = messageFn;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Shows the dialog the builder describes; returns the index of the button pressed, or -1. */
    public static int open(Shell shell, String title, String message, Builder builder) {
        // The severity id is used as the MessageDialog type, and the first button is always the
        // default.
        OptionDialog dialog = new OptionDialog(shell, title, null, message, builder.severity.id, builder.buttons, 0);
        dialog.cancelable = builder.cancelable;
        if (!builder.closable) {
            // Clearing SWT.CLOSE removes the title-bar close button. This must happen before
            // open() creates the shell.
            dialog.setShellStyle(dialog.getShellStyle() & ~SWT.CLOSE);
        }
        return dialog.open();
    }

    @Override
    protected boolean canHandleShellCloseEvent() {
        // Escape and the title-bar close both arrive as a shell close event, and refusing it keeps
        // the dialog open.
        return cancelable && super.canHandleShellCloseEvent();
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        if (messageFn == null) {
            // Without a function, no custom area is added and only the message shows.
            return null;
        }
        return (Control) messageFn.apply(parent);
    }
}
