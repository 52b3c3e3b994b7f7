package t3.eldanex.roles;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the user tree gains focus, its application window comes to the front.
 */
class UserTreeFocusListener extends FocusAdapter {

	final UserManagementTab userTab;
	UserTreeFocusListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Focusing the tree brings its application window to the front.
		userTab.raiseWindow();
	}
}
