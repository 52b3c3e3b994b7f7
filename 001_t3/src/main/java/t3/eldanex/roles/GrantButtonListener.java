package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Brings the window to the front, then grants roles to the selected users.
 */
class GrantButtonListener extends SelectionAdapter {

	final UserManagementTab userTab;
	/**
	 * Only built with the user tab.
	 */
	GrantButtonListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The window comes to the front before the grant runs.
		userTab.raiseWindow();
		userTab.grantRoles();
	}
}
