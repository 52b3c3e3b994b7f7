/*
 * Calls the dialog's refresh whenever a different connection type is selected, so the form follows
 * the newly chosen type.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTypeListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ConnectionTypeListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.refresh();
  }
}
