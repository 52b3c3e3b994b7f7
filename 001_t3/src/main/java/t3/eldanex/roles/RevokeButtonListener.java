/*
 * Revoke button handler: it first activates the tab's window, then revokes the roles in the
 * selected role rows.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RevokeButtonListener extends SelectionAdapter {

	final UserManagementTab userTab;
	RevokeButtonListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		userTab.raiseWindow();
		userTab.revokeRoles();
	}
}
