/*
 * Calls the dialog's refresh whenever the authentication mode selection changes, so the refresh
 * logic reacts to the new mode.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuthModeListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  AuthModeListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.refresh();
  }
}
