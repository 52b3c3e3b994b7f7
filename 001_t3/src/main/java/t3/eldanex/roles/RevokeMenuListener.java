/*
 * Context-menu handler for the Revoke Role item: it reaches the tab through the owning menu
 * listener to revoke roles.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RevokeMenuListener extends SelectionAdapter {
	final UserContextMenuListener menuListener;

	RevokeMenuListener(UserContextMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.userTab.revokeRoles();
	}
}
