package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Brings the window to the front, then refetches the users from the database.
 */
class RefreshButtonListener extends SelectionAdapter {

	final UserManagementTab userTab;
	RefreshButtonListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		userTab.raiseWindow();
		userTab.perform();
	}
}
