/*
 * Adds a "Remember my decision" check box after whatever custom area the OptionDialog parent
 * builds. It records the box's state in a field, so callers can read it after the dialog has
 * closed and its widgets are disposed.
 */
package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * An {@link OptionDialog} with a check box to remember the answer.
 */
public class RememberedOptionDialog extends OptionDialog {

    private Button rememberButton;
    private boolean rememberSelected;

    public RememberedOptionDialog(Shell parentShell, String title, Image titleImage, String message, int type,
            String[] buttonLabels, int defaultIndex, Function messageFn) {
        super(parentShell, title, titleImage, message, type, buttonLabels, defaultIndex, messageFn);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Control custom = super.createCustomArea(parent);
        rememberButton = new Button(parent, SWT.CHECK);
        rememberButton.setText("Remember my decision");
        // The state is copied on each selection event because the button is disposed with the
        // dialog, and reading a disposed SWT widget throws.
        rememberButton.addListener(SWT.Selection, e -> rememberSelected = rememberButton.getSelection());
        // The parent's control is returned when it built one; otherwise the check box stands in.
        return custom != null ? custom : rememberButton;
    }

    /** Whether the user ticked "Remember my decision" (readable after the dialog closed). */
    public boolean isRememberSelected() {
        return rememberSelected;
    }
}
