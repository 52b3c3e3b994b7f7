/*
 * Feeds a two-level tree: the input list gives the top-level users, and each ConnectionUser gives
 * its granted roles as children. Roles are leaves.
 */
package t3.eldanex.roles;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.access.model.ConnectionUser;

/**
 * The input is a list of users; each user's children are the roles granted to it.
 */
class UserContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		// An input that is not a List, including null, shows an empty tree.
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ConnectionUser) {
			return ((ConnectionUser) parentElement).getRoles().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// No element reports a parent, so the viewer cannot walk from a role back up to its user.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Users without roles, and every role, show no expand arrow.
		return element instanceof ConnectionUser && !((ConnectionUser) element).getRoles().isEmpty();
	}
}
