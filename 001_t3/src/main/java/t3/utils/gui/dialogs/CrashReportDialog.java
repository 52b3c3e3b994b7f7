package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that the application did not shut down properly the last time.
 */
public class CrashReportDialog extends MessageDialog {

    public CrashReportDialog(Shell parentShell) {
        // There is one OK button at index 0, so open() returns 0 when it is pressed.
        super(parentShell, "Unexpected Shutdown", null,
                "The application did not shut down properly the last time it ran.\n\n"
                        + "If this keeps happening, please send us the application log files.",
                MessageDialog.WARNING, new String[] {IDialogConstants.OK_LABEL}, 0);
    }
}
