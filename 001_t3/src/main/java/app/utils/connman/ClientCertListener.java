/*
 * Forwards each click on the client-certificate checkbox to the dialog as the box's new checked
 * state, which the dialog then acts on.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClientCertListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ClientCertListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.onClientCertChanged(dialog.clientCertCheckbox.getSelection());
  }
}
