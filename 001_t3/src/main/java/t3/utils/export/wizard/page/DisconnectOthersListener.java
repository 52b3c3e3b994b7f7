/*
 * Disconnects every connected connection that owns none of the selected tree items. It then
 * rebuilds the tree, puts the earlier selection back and recomputes the page state.
 */
package t3.utils.export.wizard.page;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.tree.SourceItem;

class DisconnectOthersListener extends SelectionAdapter {

    final ConnTreeSelectionPage page;

    DisconnectOthersListener(ConnTreeSelectionPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The connection list and the selection are both read before anything is disconnected or
        // the tree is rebuilt.
        List<MongoConnection> allConnections = AppWindow.current().getTreeView().getConnectedHandles();
        final List selectedItems = page.treeViewer.getStructuredSelection().toList();
        // A set, so each selected connection is kept once, however many of its items are selected.
        final Set<MongoConnection> selectedConnections = (Set<MongoConnection>) selectedItems.stream()
                .map(x -> ((SourceItem) x).getConnection())
                .collect(Collectors.toSet());
        for (MongoConnection allConnection : allConnections) {
            if (!selectedConnections.contains(allConnection)) {
                AppWindow.current().getController().disconnect(allConnection);
            }
        }
        page.refreshTree(null);
        // refreshTree(null) selects nothing, so the items saved before the refresh are selected
        // again here.
        page.treeViewer.setSelection(new StructuredSelection(selectedItems));
        // Rebuilds model.sources and the toolbar states for the restored selection.
        page.onSelectionChanged();
    }
}
