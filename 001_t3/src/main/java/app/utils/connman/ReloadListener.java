/*
 * Passes each selection of its widget on to the connection dialog's reload method, with no checks
 * of its own.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

  final ConnectionDialog view;

  ReloadListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    view.reload();
  }
}
