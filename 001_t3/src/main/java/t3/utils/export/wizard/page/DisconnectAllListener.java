/*
 * Disconnects every connection the tree view reports as connected, one at a time through the
 * application controller, then rebuilds the page's tree.
 */
package t3.utils.export.wizard.page;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;

class DisconnectAllListener extends SelectionAdapter {

    final ConnTreeSelectionPage page;

    DisconnectAllListener(ConnTreeSelectionPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The loop goes over the list from getConnectedHandles() as returned when the loop starts.
        for (MongoConnection connection : (List<MongoConnection>) AppWindow.current().getTreeView().getConnectedHandles()) {
            AppWindow.current().getController().disconnect(connection);
        }
        // Passing null reselects nothing, so refreshTree leaves Disconnect and Disconnect others
        // disabled.
        page.refreshTree(null);
    }
}
