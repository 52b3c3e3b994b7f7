/*
 * Prompts for a server version and accepts one to three dot-separated number groups after
 * trimming. For example, "6.0.3" passes, while "6.x" or an empty entry shows the error text.
 * getVersion returns the trimmed input.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the version of a MongoDB server, such as "4.4" or "6.0.3".
 */
public class ServerVersionDialog extends InputDialog {

    public ServerVersionDialog(Shell parentShell, String title) {
        super(parentShell, title, "The server version could not be determined. Please enter the MongoDB server version (e.g. 4.4):",
                "", value -> value != null && value.trim().matches("\\d+(\\.\\d+){0,2}") ? null
                        : "Please enter a version such as 4.4 or 6.0.3");
    }

    public String getVersion() {
        return getValue().trim();
    }
}
