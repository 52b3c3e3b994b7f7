package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a name. The validator gives an error message for a name it refuses (null when fine); an
 * empty name is refused unless allowed.
 */
public class NameInputDialog extends InputDialog {

    public NameInputDialog(Shell parentShell, String title, String message, String initialValue,
            IInputValidator validator) {
        this(parentShell, title, message, initialValue, validator, false);
    }

    public NameInputDialog(Shell parentShell, String title, String message, String initialValue,
            IInputValidator validator, boolean allowEmpty) {
        super(parentShell, title, message, initialValue, name -> {
            // A name of only whitespace counts as empty. This check runs before the validator, so
            // unless empty names are allowed the validator never sees them.
            if (!allowEmpty && (name == null || name.trim().isEmpty())) {
                return "Please enter a name";
            }
            // No validator, or a null result from it, accepts the name.
            return validator == null ? null : validator.isValid(name);
        });
    }
}
