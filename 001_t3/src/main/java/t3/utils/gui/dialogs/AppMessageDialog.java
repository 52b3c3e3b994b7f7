/*
 * Passes every constructor argument unchanged to JFace's MessageDialog and adds no behaviour of
 * its own; defaultIndex picks which of buttonLabels is the default button.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * A JFace {@link MessageDialog} its subclasses configure further.
 */
public class AppMessageDialog extends MessageDialog {

    public AppMessageDialog(Shell parentShell, String title, Image titleImage, String message, int type,
            String[] buttonLabels, int defaultIndex) {
        super(parentShell, title, titleImage, message, type, buttonLabels, defaultIndex);
    }
}
