package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edit button of the roles tab (edits or views the selected role) or of the user tab (edits the
 * selected user).
 */
class EditButtonListener extends SelectionAdapter {

	final RolesTab rolesTab;
	final UserManagementTab userTab;

	/**
	 * Exactly one tab is set, chosen by the constructor used; the other stays null.
	 */
	EditButtonListener(RolesTab rolesTab) {
		this.rolesTab = rolesTab;
		this.userTab = null;
	}

	EditButtonListener(UserManagementTab userTab) {
		this.rolesTab = null;
		this.userTab = userTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (rolesTab != null) {
			rolesTab.activateAppWindow();
			rolesTab.editSelectedRole();
		} else {
			userTab.raiseWindow();
			userTab.editUser();
		}
	}
}
