/*
 * Keeps the roles tab's buttons in step with the roles list by asking the owner to update them on
 * each selection change.
 */
package t3.eldanex.roles;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * The buttons follow the selected roles.
 */
class RoleSelectionListener implements ISelectionChangedListener {

	final RolesTab owner;
	RoleSelectionListener(RolesTab owner) {
		this.owner = owner;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		owner.updateButtonStates();
	}
}
