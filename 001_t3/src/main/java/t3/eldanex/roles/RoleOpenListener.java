package t3.eldanex.roles;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

/**
 * Opening a role (double click or Return) edits or views it.
 */
class RoleOpenListener implements IOpenListener {

	final RolesTab owner;
	RoleOpenListener(RolesTab owner) {
		this.owner = owner;
	}

	@Override
	public void open(OpenEvent event) {
		// Acts on the tab's selection; the event is not read.
		owner.editSelectedRole();
	}
}
