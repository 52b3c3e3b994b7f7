/*
 * Passes the client-key-password checkbox's new state to the dialog on every click, so the dialog
 * can react to that option being turned on or off.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClientKeyPasswordListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ClientKeyPasswordListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.onClientKeyPasswordChanged(dialog.clientKeyPasswordCheckbox.getSelection());
  }
}
