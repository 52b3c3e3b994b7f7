/*
 * Context-menu handler for the Edit item: it reaches the tab through the owning menu listener and
 * edits the selected user.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMenuListener extends SelectionAdapter {
	final UserContextMenuListener menuListener;

	EditMenuListener(UserContextMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.userTab.editUser();
	}
}
