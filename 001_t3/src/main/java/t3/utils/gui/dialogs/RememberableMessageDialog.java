package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog whose answer the user can ask to be remembered; see
 * {@link MessageDialogs#showOptionDialogWithDefault}.
 */
public final class RememberableMessageDialog {

    private RememberableMessageDialog() {
    }

    /** Returns the index of the button pressed, or the remembered answer without asking. */
    public static int open(Shell shell, String title, String message, int type, String rememberKey,
            String[] buttonLabels, int defaultSelection, int noRememberValue) {
        // All arguments pass through unchanged. rememberKey and noRememberValue mean whatever
        // showOptionDialogWithDefault makes of them.
        return MessageDialogs.showOptionDialogWithDefault(shell, title, message, type, rememberKey, buttonLabels,
                defaultSelection, noRememberValue);
    }
}
