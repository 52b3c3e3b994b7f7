package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add button of the roles tab (adds a role) or of the user tab (adds a user).
 */
class AddButtonListener extends SelectionAdapter {

	final RolesTab rolesTab;
	final UserManagementTab userTab;

	/**
	 * Exactly one tab is set, chosen by the constructor used; the other stays null.
	 */
	AddButtonListener(RolesTab rolesTab) {
		this.rolesTab = rolesTab;
		this.userTab = null;
	}

	AddButtonListener(UserManagementTab userTab) {
		this.rolesTab = null;
		this.userTab = userTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (rolesTab != null) {
			rolesTab.activateAppWindow();
			rolesTab.addRole();
		} else {
			userTab.raiseWindow();
			userTab.addUser();
		}
	}
}
