/*
 * Edits the selected user on a double click, but only when the tab's computePermissions reports
 * allow_edit as true.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on a user edits it.
 */
class UserTreeMouseListener extends MouseAdapter {

	final UserManagementTab userTab;
	UserTreeMouseListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (userTab.computePermissions().get("allow_edit")) {
			userTab.editUser();
		}
	}
}
