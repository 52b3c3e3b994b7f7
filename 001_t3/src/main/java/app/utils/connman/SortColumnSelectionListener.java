/*
 * Handles a click on a tree column header: it updates the shared comparator's key, mirrors the key
 * and direction on the tree's sort indicator, refreshes and saves the sort state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class SortColumnSelectionListener extends SelectionAdapter {
    final ConnectionSortColumn sortKey;
    final TreeColumn column;
    final ConnectionTreeView owner;

    SortColumnSelectionListener(ConnectionTreeView owner, ConnectionSortColumn column_key, TreeColumn column) {
        this.owner = owner;
        this.sortKey = column_key;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The key must be set before the direction is read below, because setSortKey is what
        // computes the new direction.
        owner.comparator.setSortKey(sortKey);
        owner.tree.setSortColumn(column);
        owner.tree.setSortDirection(owner.comparator.getSortDirection());
        owner.treeViewer.refresh();
        // The state is saved on every click, so the next view restores it through loadSortState.
        owner.saveSortState();
    }
}
