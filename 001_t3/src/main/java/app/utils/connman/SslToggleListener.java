/*
 * Reads the SSL checkbox after each click and passes that state to the dialog's onSslChanged
 * handler.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SslToggleListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  SslToggleListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    boolean state = dialog.sslCheckbox.getSelection();
    dialog.onSslChanged(state);
  }
}
