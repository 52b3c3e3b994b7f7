/*
 * Disconnects each connection that owns at least one selected tree item, then rebuilds the page's
 * tree with nothing selected.
 */
package t3.utils.export.wizard.page;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.tree.SourceItem;

class DisconnectListener extends SelectionAdapter {

    final ConnTreeSelectionPage page;

    DisconnectListener(ConnTreeSelectionPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selected items are mapped to their connections and collected into a set, so a database
        // and a collection under the same connection disconnect it only once. Every selected
        // element must be a SourceItem, or the cast throws.
        final Set<MongoConnection> collect = (Set<MongoConnection>) page.treeViewer.getStructuredSelection().toList().stream()
                .map(x -> ((SourceItem) x).getConnection())
                .collect(Collectors.toSet());
        for (MongoConnection connection : collect) {
            AppWindow.current().getController().disconnect(connection);
        }
        page.refreshTree(null);
    }
}
