package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Brings the window to the front, then refetches the users (or the roles) from the database.
 */
class RefreshButtonListener extends SelectionAdapter {

	final UserManagementTab userTab;
	final RolesTab rolesTab;
	RefreshButtonListener(UserManagementTab userTab) {
		this.userTab = userTab;
		this.rolesTab = null;
	}

	RefreshButtonListener(RolesTab rolesTab) {
		this.userTab = null;
		this.rolesTab = rolesTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (rolesTab != null) {
			rolesTab.activateAppWindow();
			rolesTab.perform();
			return;
		}
		userTab.raiseWindow();
		userTab.perform();
	}
}
