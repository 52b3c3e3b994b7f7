/*
 * Masks the input field with SWT.PASSWORD and returns the entered value as a char array captured
 * at button press. Callers read it through getTextChars and can overwrite it with clearText.
 */
package t3.utils.gui.dialogs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class SecretInputDialog extends InputDialog {
    private char[] textChars;

    public SecretInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
    }

    @Override
    protected int getInputTextStyle() {
        return super.getInputTextStyle() | SWT.PASSWORD;
    }

    @Override
    protected void buttonPressed(int id) {
        if (id == IDialogConstants.OK_ID) {
            // After any button press textChars is non-null: OK stores the field's characters and
            // any other button stores an empty array. Before a press it is null.
            textChars = getText().getTextChars();
        } else {
            textChars = new char[0];
        }
        super.buttonPressed(id);
    }

    public char[] getTextChars() {
        return textChars;
    }

    public void clearText(){
        if(null != textChars) {
            // Overwrites in place, so an array already returned by getTextChars is blanked as
            // well.
            Arrays.fill(textChars, ' ');
        }
    }
}
