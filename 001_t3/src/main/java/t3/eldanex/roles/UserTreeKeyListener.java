package t3.eldanex.roles;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Return edits the selected user; Delete drops the selected users or revokes the selected roles,
 * as the selection allows.
 */
class UserTreeKeyListener extends KeyAdapter {

	final UserManagementTab userTab;
	UserTreeKeyListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Permissions depend on the current selection, so they are computed on every key press.
		Map<String, Boolean> permissions = userTab.computePermissions();
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			if (permissions.get("allow_edit")) {
				userTab.editUser();
			}
		} else if (e.keyCode == SWT.DEL) {
			// Drop takes precedence over revoke; when neither is allowed, Delete does nothing.
			if (permissions.get("allow_drop")) {
				userTab.dropUsers();
			} else if (permissions.get("allow_revoke")) {
				userTab.revokeRoles();
			}
		}
	}
}
