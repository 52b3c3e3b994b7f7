package t3.eldanex.roles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Delete removes the selected roles when they may be removed.
 */
class RolesKeyListener extends KeyAdapter {

	final RolesTab owner;
	RolesKeyListener(RolesTab owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only the Delete key, and only when the tab allows removing the current selection.
		if (e.keyCode == SWT.DEL && owner.canRemoveSelection()) {
			owner.removeSelectedRoles();
		}
	}
}
