package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

  final ConnectionDialog view;

  RefreshListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    // Input and Connect stay disabled until the connect callback runs; a validation failure
    // returns first without enabling them again.
    view.setInputEnabled(false);
    view.setConnectEnabled(false);
    try {
      view.validateInput();
    } catch (Exception e) {
      view.showError(e);
      return;
    }
    view.getConnector()
        .connect(
            view.getShell(),
            view.settings,
            result -> {
              // Both branches enable the controls again; only success also records the server as
              // first and selected.
              if (result.isSuccess()) {
                view.setFirstServer(result.getServer());
                view.setSelectedServer(result.getServer());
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
