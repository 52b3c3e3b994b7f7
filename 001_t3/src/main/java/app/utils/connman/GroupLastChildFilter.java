package app.utils.connman;

import java.util.List;
import java.util.Objects;

/**
 * Matches the last node inside a group, so the tree draws a line under the end of each group.
 */
class GroupLastChildFilter implements ConnectionPredicate {

	final ConnectionDialogBase dialog;

	GroupLastChildFilter(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean matches(final Object element) {
		if (!(element instanceof ConnectionNode) || dialog.connections == null) {
			return false;
		}
		ConnectionNode node = (ConnectionNode) element;
		// Top-level nodes never count as a last child.
		if (node.getParentId() == null) {
			return false;
		}
		ConnectionNode last = null;
		// Scans the whole list and keeps the final node with the same parent, so list order
		// decides which child is last.
		for (ConnectionNode c : (List<ConnectionNode>) dialog.connections) {
			if (Objects.equals(c.getParentId(), node.getParentId())) {
				last = c;
			}
		}
		// Nodes are compared by id, not by identity.
		return last != null && Objects.equals(last.getId(), node.getId());
	}
}
