/*
 * Context-menu handler for the Grant Roles item: it reaches the tab through the owning menu
 * listener to grant roles.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GrantMenuListener extends SelectionAdapter {
	final UserContextMenuListener menuListener;

	GrantMenuListener(UserContextMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.userTab.grantRoles();
	}
}
