/*
 * When a combo entry is chosen, its index picks the Role at the same position in filterOptions.
 * That Role becomes the tab's filter and the tree reloads. An index of -1 (no selection) changes
 * nothing.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.access.model.Role;

class RoleFilterListener extends SelectionAdapter {

	final UserManagementTab userTab;
	RoleFilterListener(UserManagementTab userTab) {
		this.userTab = userTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		int idx = userTab.roleFilterCombo.getSelectionIndex();
		if (idx >= 0) {
			Role role = (Role) userTab.filterOptions.get(idx);
			userTab.roleFilter = role;
			userTab.reloadTree();
		}
	}
}
