/*
 * Extends the JFace message dialog with a horizontal progress bar below the message. The buttons,
 * icon and return code all come from MessageDialog.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutDataBuilder;

/**
 * A message dialog with a running progress bar, shown while something runs in the background.
 */
public class ProgressMessageDialog extends MessageDialog {

    public ProgressMessageDialog(Shell parentShell, String title, Image titleImage, String message, int type,
            String[] buttonLabels, int defaultIndex) {
        super(parentShell, title, titleImage, message, type, buttonLabels, defaultIndex);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        // INDETERMINATE makes the bar animate without a value, so no code has to update it while
        // the work runs.
        ProgressBar bar = new ProgressBar(parent, SWT.INDETERMINATE | SWT.HORIZONTAL);
        bar.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return bar;
    }
}
