package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Brings the window to the front, then removes the selected user-defined roles.
 */
class RemoveButtonListener extends SelectionAdapter {

	final RolesTab owner;

	RemoveButtonListener(RolesTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activateAppWindow();
		// Calls remove directly, without the canRemoveSelection check the Delete key makes.
		owner.removeSelectedRoles();
	}
}
