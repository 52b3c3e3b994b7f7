package t3.eldanex.editors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a running progress bar, shown while the editor's work goes on in the
 * background. It does not block when opened; the editor closes it when the work is done.
 */
class ProgressDialog extends MessageDialog {
    final Control owner;

    ProgressDialog(Control owner, Shell shell, String title, Image image, String message, int kind,
                   String[] buttonLabels, int defaultIndex) {
        super(shell, title, image, message, kind, buttonLabels, defaultIndex);
        this.owner = owner;
        // open() returns at once, so the dialog stays up until the caller closes it.
        setBlockOnOpen(false);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        // The indeterminate bar animates without progress values because the work reports no
        // amount done.
        ProgressBar bar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return bar;
    }
}
