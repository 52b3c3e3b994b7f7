package eldanex.mongodb.app;

import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.actions.OpenConnectionsTreeView;
import t3.utils.tree.ConnectionNode;
import t3.utils.widgets.SwtHelper;

/**
 * Runs when a connection's tree has been reloaded: refreshes the connections tree, expands again
 * the nodes that were expanded before (by their dotted names below the connection node) and
 * selects the refreshed element.
 */
class TreeRefreshHandler implements Runnable {

    final AppController controller;
    final Set expandedNodeNames;
    final Object element;

    TreeRefreshHandler(AppController controller, Set expandedNodeNames, Object element) {
        this.controller = controller;
        this.expandedNodeNames = expandedNodeNames;
        this.element = element;
    }

    @Override
    public void run() {
        final OpenConnectionsTreeView treeView = controller.appWindow.getTreeView();
        if (treeView == null) {
            return;
        }
        SwtHelper.asyncExecIfAlive(treeView.getTree(), () -> {
            final TreeViewer viewer = treeView.getViewer();
            viewer.refresh();
            for (TreeItem item : treeView.getTree().getItems()) {
                if (item.getData() instanceof ConnectionNode) {
                    expand(viewer, item, "");
                }
            }
            if (element != null) {
                treeView.select(element, true);
            }
        });
    }

    private void expand(TreeViewer viewer, TreeItem parent, String prefix) {
        for (TreeItem child : parent.getItems()) {
            if (child.getData() == null) {
                continue;
            }
            final String name = prefix.isEmpty() ? child.getData().toString() : prefix + "." + child.getData();
            if (expandedNodeNames.contains(name)) {
                viewer.setExpandedState(child.getData(), true);
                expand(viewer, child, name);
            }
        }
    }
}
