/*
 * Accepts text drops on the connection tree and checks each dragged node against the target before
 * the drop. It then parses the dropped lines as UUIDs and asks the dialog's manager to move them
 * relative to the target. Validation uses the dialog's current selection, while performDrop uses
 * only the dropped text.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.pmw.tinylog.Logger;

/**
 * Moves dragged nodes (their ids as text) before, after or into the node they are dropped on. A
 * group cannot be dropped into itself or into one of its own descendants.
 */
class ConnectionDropTarget extends ViewerDropAdapter {

	final ConnectionDialogBase dialog;

	ConnectionDropTarget(final ConnectionDialogBase dialog, final TreeViewer viewer) {
		super(viewer);
		this.dialog = dialog;
	}

	@Override
	public boolean validateDrop(final Object target, final int operation, final TransferData transferType) {
		if (!TextTransfer.getInstance().isSupportedType(transferType)) {
			return false;
		}
		if (target == null) {
			// With no tree item under the pointer there is no target, and performDrop passes null
			// as the target to moveConnections.
			return true;
		}
		if (!(target instanceof ConnectionNode)) {
			return false;
		}
		ConnectionNode targetNode = (ConnectionNode) target;
		for (Object o : dialog.getSelectedConnections()) {
			ConnectionNode dragged = (ConnectionNode) o;
			if (dragged.getId().equals(targetNode.getId())) {
				return false;
			}
			// A group may not be moved under one of its own descendants, so such drops are
			// refused.
			if (dragged.isGroup() && dialog.isAncestor(targetNode, dragged)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean performDrop(final Object data) {
		if (!(data instanceof String)) {
			return false;
		}
		List<UUID> ids = new ArrayList<>();
		for (String line : ((String) data).split("\\R")) {
			if (!line.trim().isEmpty()) {
				try {
					ids.add(UUID.fromString(line.trim()));
				} catch (IllegalArgumentException e) {
					Logger.debug(e, "Dropped text is no connection id");
					// A single non-blank line that does not parse rejects the whole drop, so no
					// nodes move.
					return false;
				}
			}
		}
		ConnectionNode target = (ConnectionNode) getCurrentTarget();
		DropPosition position;
		switch (getCurrentLocation()) {
			case LOCATION_BEFORE:
				position = DropPosition.BEFORE;
				break;
			case LOCATION_AFTER:
				position = DropPosition.AFTER;
				break;
			case LOCATION_ON:
				// A plain connection cannot hold children, so dropping onto it is treated as
				// dropping after it.
				position = target != null && target.isGroup() ? DropPosition.ON : DropPosition.AFTER;
				break;
			default:
				// Any other location, such as no row under the pointer, places the nodes as the
				// first children of the target.
				position = DropPosition.AS_FIRST_CHILD;
				break;
		}
		dialog.getManager().moveConnections(target, ids, position);
		return true;
	}
}
