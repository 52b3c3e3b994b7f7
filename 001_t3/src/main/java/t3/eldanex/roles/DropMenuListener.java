/*
 * Context-menu handler for the Drop item: it reaches the tab through the owning menu listener and
 * drops the selected users.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropMenuListener extends SelectionAdapter {
	final UserContextMenuListener menuListener;

	DropMenuListener(UserContextMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.userTab.dropUsers();
	}
}
