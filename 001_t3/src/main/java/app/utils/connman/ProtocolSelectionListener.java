/*
 * Converts each protocol combo selection from its text into an SslTlsVersion with fromProtocol,
 * and stores the result on the dialog for later use.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.mongo.SslTlsVersion;

class ProtocolSelectionListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ProtocolSelectionListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.sslTlsVersion = SslTlsVersion.fromProtocol(dialog.protocolCombo.getText());
  }
}
