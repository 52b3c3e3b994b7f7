package t3.eldanex.roles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

import com.google.common.base.Function;

import t3.utils.access.model.Role;
import t3.utils.access.model.RoleType;

/**
 * Receives the loaded roles on the loading thread and shows them on the UI thread: for the
 * built-in filter only the built-in ones, then reselects the given role when it is still there.
 */
class LoadRolesCallback implements Function<List<Role>, Void> {

	final RolesTab owner;
	final RoleFilter filter;
	final Role selected;

	LoadRolesCallback(RolesTab owner, RoleFilter filter, Role selected) {
		this.owner = owner;
		this.filter = filter;
		this.selected = selected;
	}

	@Override
	public Void apply(List<Role> loaded) {
		List<Role> roles = new ArrayList<>();
		for (Role role : loaded) {
			// Only BUILTIN narrows the list; ALL and USER keep every role here.
			if (filter != RoleFilter.BUILTIN || RoleType.BUILTIN.equals(role.getType())) {
				roles.add(role);
			}
		}
		// Filtering ran on the loading thread; no UI work is posted once the tab is gone.
		if (owner.isDisposed()) {
			return null;
		}
		owner.getDisplay().asyncExec(() -> {
			owner.setRoles(roles);
			// The tab can be disposed between posting and running.
			if (owner.isDisposed()) {
				return;
			}
			if (selected != null && roles.contains(selected)) {
				// The equal instance from the new list is selected, so the selection refers to a
				// shown element; true reveals it.
				owner.rolesViewer.setSelection(new StructuredSelection(roles.get(roles.indexOf(selected))), true);
			}
			// The buttons follow the restored selection.
			owner.updateButtonStates();
		});
		return null;
	}
}
