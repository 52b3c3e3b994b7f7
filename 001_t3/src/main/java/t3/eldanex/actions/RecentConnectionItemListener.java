/*
 * Handles one entry of the recent-connections drop-down, bound to a single saved connection. On
 * selection it logs the drop-down use to telemetry, then asks the window's controller to connect,
 * using a context built on the window's shell.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionContext;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.telemetry.ConnectionLogger;

class RecentConnectionItemListener extends SelectionAdapter {
  final MongoConnectionInfo connection;
  final RecentConnectionsListener owner;

  RecentConnectionItemListener(RecentConnectionsListener owner, MongoConnectionInfo connection) {
    this.owner = owner;
    this.connection = connection;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    ConnectionLogger.INSTANCE.logOpenedConnectionFromToolbarDropDown();
    // The owner is reached to get the window that built the menu; the null argument and the
    // RECENT_CONNECTION action are passed to onConnectRequested as they are.
    owner.window.controller.onConnectRequested(connection, new ConnectionContext(owner.window.getShell()), null,
        ConnectionAction.RECENT_CONNECTION);
  }
}
