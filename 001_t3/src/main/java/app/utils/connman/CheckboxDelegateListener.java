package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the delegate checkbox's new state to the dialog.
 */
class CheckboxDelegateListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  CheckboxDelegateListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.onClientCertChanged(dialog.clientCertCheckbox.getSelection());
  }
}
