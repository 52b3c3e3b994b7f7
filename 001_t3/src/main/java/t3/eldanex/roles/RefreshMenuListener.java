package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh entry of the user context menu: refetches the users from the database.
 */
class RefreshMenuListener extends SelectionAdapter {

	final UserContextMenuListener menuListener;
	RefreshMenuListener(UserContextMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tab is reached through the context-menu listener that owns this entry.
		menuListener.userTab.perform();
	}
}
