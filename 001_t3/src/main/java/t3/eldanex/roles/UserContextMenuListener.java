/*
 * Rebuilds the user tree's context menu each time it opens: the old items are disposed, then Edit,
 * Drop, Grant Roles, Revoke Role and Refresh are added in that order. Each item's enabled state
 * comes from the tab's computePermissions for the current selection. Each handler reaches the tab
 * through this listener.
 */
package t3.eldanex.roles;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class UserContextMenuListener extends MenuAdapter {
	final UserManagementTab userTab;
	final Menu menu;
	UserContextMenuListener(UserManagementTab userTab, Menu menu) {
		this.userTab = userTab;
		this.menu = menu;
	}
	@Override
	public void menuShown(MenuEvent e) {
		// remove all
		for (MenuItem item : menu.getItems()) {
			// This runs on every show, so disposing first keeps the items from piling up.
			item.dispose();
		}
		@SuppressWarnings("unchecked")
		Map<String,Boolean> permissions = userTab.computePermissions();
		AcceleratorMenuItem edit = new AcceleratorMenuItem(menu, SWT.NONE);
		edit.setText("Edit...");
		edit.setAccelerator(SWT.CR);
		// computePermissions always puts all four keys, so each of these unboxing calls gets a
		// value.
		edit.setEnabled(permissions.get("allow_edit"));
		edit.addSelectionListener(new EditMenuListener(this));

		AcceleratorMenuItem drop = new AcceleratorMenuItem(menu, SWT.NONE);
		drop.setText("Drop");
		// The Drop and Revoke items show the same Delete accelerator.
		drop.setAccelerator(SWT.DEL);
		drop.setEnabled(permissions.get("allow_drop"));
		drop.addSelectionListener(new DropMenuListener(this));

		AcceleratorMenuItem grant = new AcceleratorMenuItem(menu, SWT.NONE);
		grant.setText("Grant Roles...");
		grant.setEnabled(permissions.get("allow_grant"));
		grant.addSelectionListener(new GrantMenuListener(this));

		AcceleratorMenuItem revoke = new AcceleratorMenuItem(menu, SWT.NONE);
		revoke.setText("Revoke Role");
		revoke.setEnabled(permissions.get("allow_revoke"));
		revoke.setAccelerator(SWT.DEL);
		revoke.addSelectionListener(new RevokeMenuListener(this));


		AcceleratorMenuItem refresh = new AcceleratorMenuItem(menu, SWT.NONE);
		refresh.setText("Refresh");
		// Refresh is never disabled, whatever is selected.
		refresh.addSelectionListener(new RefreshMenuListener(this));
	}
}
