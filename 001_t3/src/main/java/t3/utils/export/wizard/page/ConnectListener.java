/*
 * Opens the application's connection chooser when Connect is pressed. If a connection comes back,
 * the page's tree is rebuilt with that connection selected; a null result leaves the tree as it
 * is.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;

class ConnectListener extends SelectionAdapter {

    final ConnTreeSelectionPage page;

    ConnectListener(ConnTreeSelectionPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        MongoConnection connection;
        if ((connection = AppWindow.current().getController().chooseConnection(true)) != null) {
            page.refreshTree(connection);
        }
    }
}
