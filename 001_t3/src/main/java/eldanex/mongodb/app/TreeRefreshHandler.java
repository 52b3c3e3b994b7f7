package eldanex.mongodb.app;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionRefreshListener;
import t3.eldanex.actions.OpenConnectionsTreeView;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;

/**
 * Runs on the UI thread once a connection has been refreshed: reloads the connection's node (or
 * replaces it when the refresh had to reconnect), expands again the nodes that were expanded
 * before (by their dotted names below the connection node) and selects the refreshed database.
 */
class TreeRefreshHandler implements ConnectionRefreshListener {

    final AppController controller;
    final Set expandedNodeNames;
    final Object element;

    TreeRefreshHandler(AppController controller, Set expandedNodeNames, Object element) {
        this.controller = controller;
        this.expandedNodeNames = expandedNodeNames;
        this.element = element;
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void connectionRefreshed(MongoConnection originalConnection, MongoConnection refreshedConnection) {
        // Null when neither the refresh nor the reconnect worked; the tree is left as it was.
        if (refreshedConnection == null) {
            return;
        }
        final OpenConnectionsTreeView treeView = controller.appWindow.getTreeView();
        if (treeView == null || treeView.getTree().isDisposed()) {
            return;
        }
        ConnectionNode refreshedNode = null;
        final List nodes = controller.getConnectionNodes();
        for (int i = 0; i < nodes.size(); i++) {
            final ConnectionNode node = (ConnectionNode) nodes.get(i);
            if (node.getConnection() == originalConnection) {
                // The same connection object means the refresh kept it, so the node only reloads
                // its databases. A reconnect gives a new connection, so a new node takes the old
                // node's place in the list.
                if (refreshedConnection == originalConnection) {
                    node.loadDatabases(refreshedConnection);
                    refreshedNode = node;
                } else {
                    refreshedNode = ConnectionNode.create(refreshedConnection);
                    nodes.set(i, refreshedNode);
                }
            }
        }
        final TreeViewer viewer = treeView.getViewer();
        // The refresh comes after the list change, so the tree items hold the new node before they
        // are matched to it by identity.
        viewer.refresh();
        // Expanded names were recorded only below an expanded connection node.
        if (refreshedNode != null && !expandedNodeNames.isEmpty()) {
            viewer.setExpandedState(refreshedNode, true);
        }
        for (TreeItem item : treeView.getTree().getItems()) {
            if (item.getData() == refreshedNode) {
                // Names start empty at the connection node. A child whose data prints as "sales"
                // is looked up as "sales", and its child "orders" as "sales.orders".
                expand(viewer, item, "");
            }
        }
        if (refreshedNode != null && element instanceof DatabaseNode) {
            // The match is by name because the selected DatabaseNode may no longer be in the
            // reloaded or replaced node.
            final DatabaseNode database = refreshedNode.findDatabase(((DatabaseNode) element).getName());
            if (database != null) {
                treeView.select(database, true);
            }
        }
    }

    private void expand(TreeViewer viewer, TreeItem parent, String prefix) {
        for (TreeItem child : parent.getItems()) {
            // An item with no data has no name to match and is never expanded.
            if (child.getData() == null) {
                continue;
            }
            final String name = prefix.isEmpty() ? child.getData().toString() : prefix + "." + child.getData();
            // Only the children of a restored node are visited, so a name below a collapsed parent
            // stays collapsed.
            if (expandedNodeNames.contains(name)) {
                viewer.setExpandedState(child.getData(), true);
                expand(viewer, child, name);
            }
        }
    }
}
