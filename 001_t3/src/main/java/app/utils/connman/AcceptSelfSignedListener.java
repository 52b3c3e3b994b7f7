/*
 * Turns the accept-self-signed checkbox into the dialog's certificate validation flag, inverted,
 * so a checked box reports validation as off.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AcceptSelfSignedListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  AcceptSelfSignedListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.onValidateCertificatesChanged(! dialog.acceptSelfSignedCheckbox.getSelection());
  }
}
