package app.utils.connman;

import java.util.List;

/**
 * What is selected in the connection tree of a dialog: anything, exactly one node, and whether
 * that node is a group. With record set, a single selected connection is reported to the dialog.
 */
class SelectionState {

	final boolean hasSelection;
	final boolean singleSelected;
	final boolean selectedIsGroup;

	SelectionState(final ConnectionDialogBase dialog, final boolean record) {
		// Without a tree panel, the state is empty: no selection, no single selection, no group.
		List selected = dialog.treePanel == null ? java.util.Collections.emptyList() : dialog.getSelectedConnections();
		hasSelection = !selected.isEmpty();
		singleSelected = selected.size() == 1;
		// selectedIsGroup can be true only when singleSelected is true.
		selectedIsGroup = singleSelected && ((ConnectionNode) selected.get(0)).isGroup();
		// Groups and multiple selections are never reported.
		if (record && singleSelected && !selectedIsGroup) {
			dialog.onConnectionSelected((ConnectionNode) selected.get(0));
		}
	}
}
