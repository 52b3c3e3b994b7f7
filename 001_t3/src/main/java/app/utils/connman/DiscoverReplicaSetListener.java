/*
 * Runs replica set discovery from the connection dialog. It locks the input, validates it, then
 * passes the dialog's connection info to discoverReplicaSet, and a callback updates the first and
 * selected server from the result.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DiscoverReplicaSetListener extends SelectionAdapter {

  final ConnectionDialog view;

  DiscoverReplicaSetListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    // Input and Connect stay disabled until the connect callback runs; a validation failure
    // enables them again before returning.
    view.setInputEnabled(false);
    view.setConnectEnabled(false);
    try {
      view.validateInput();
    } catch (Exception e) {
      view.setInputEnabled(true);
      view.setConnectEnabled(true);
      view.showError(e);
      return;
    }
    // Both outcomes enable input and Connect again. A direct result sets both the first and the
    // selected server to the primary, or to the first server if there is no primary; any other
    // result clears the first server.
    view.getConnectionInfo().discoverReplicaSet(
            view.getShell(),
            view.connectionService,
            discovery -> {
              ConnectResult result = (ConnectResult) discovery;
              if (result.isDirect()) {
                view.setFirstServer(result.getSettings().getPrimaryOrFirstServer());
                view.setSelectedServer(result.getSettings().getPrimaryOrFirstServer());
                view.setInputEnabled(true);
                view.setConnectEnabled(true);
              } else {
                view.setFirstServer(null);
                view.setInputEnabled(true);
                view.setConnectEnabled(true);
              }
            });
  }
}
