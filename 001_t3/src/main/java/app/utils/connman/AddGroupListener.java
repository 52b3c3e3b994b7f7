package app.utils.connman;

import java.util.UUID;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.json.JsEscaper;

/**
 * Handles the toolbar's New Group button: asks for a name and adds the group inside the selected
 * group, beside the selected connection, or at root level when nothing is selected.
 */
class AddGroupListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	AddGroupListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		if (dialog.isNewAllowed("new-group")) {
			return;
		}
		UUID parentId = null;
		ConnectionNode selection = dialog.getSelectedItem();
		if (selection != null) {
			// A selected connection puts the new group beside it, under the same parent; a
			// selected group puts it inside.
			parentId = selection.isGroup() ? selection.getId() : selection.getParentId();
		}

		InputDialog input = new InputDialog(dialog.getShell(), "New Connection Group",
				"Please enter the name of the new connection group:", "",
				s -> s.trim().isEmpty() ? "" : null);
		if (input.open() != Window.OK) {
			return;
		}
		// The name is escaped before the duplicate check, so the check and the created group use
		// the same form.
		String name = JsEscaper.ESCAPER.escape(input.getValue().trim());
		if (dialog.isNameTaken(parentId, name)) {
			MessageDialog.openInformation(dialog.getShell(), "New Connection Group",
					"A group by the name of '" + name + "' already exists at this level.");
			return;
		}
		dialog.getManager().createGroup(name, parentId);
		dialog.treePanel.refreshIfReady();
	}
}
