package app.utils.connman;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the new name of a connection group; starts with the group's current name when no
 * initial value is given.
 */
class RenameConnectionDialog extends InputDialog {

	final ConnectionDialogBase dialog;
	final ConnectionNode connection;

	RenameConnectionDialog(final ConnectionDialogBase dialog, final Shell shell, final String title, final String message,
			final String initialValue, final IInputValidator validator, final ConnectionNode connection) {
		// When initialValue is null or empty, the connection must not be null, because its current
		// name is read instead.
		super(shell, title, message, initialValue == null || initialValue.isEmpty() ? connection.getName() : initialValue, validator);
		this.dialog = dialog;
		this.connection = connection;
	}
}
