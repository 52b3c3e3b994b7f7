package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Brings the window to the front, then drops the selected users.
 */
class DropButtonListener extends SelectionAdapter {

	final UserManagementTab userTab;
	/**
	 * Only built with the user tab.
	 */
	DropButtonListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The window comes to the front before the drop runs.
		userTab.raiseWindow();
		userTab.dropUsers();
	}
}
