/*
 * Lets the user pick a client certificate file and writes its absolute path into the dialog's
 * certificate text field.
 */
package app.utils.connman;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtHelper;

class ClientCertBrowseListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ClientCertBrowseListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The two filter arrays pair by index: "*.pem" goes with the PEM label and "*" goes with the
    // all-files label. Reordering one array means reordering the other.
    File file = SwtHelper.chooseFileDialog(dialog.getShell(), "Select Client Certificate File", Optional.of(new String[] {

                                                                                         "*.pem",
                                                                                         "*"

                                                                                       }),
                                  Optional.of(new String[] {

                                                "OpenSSH PEM (*.pem)",
                                                "All Files (*.*)"

                                              }),
                                  Optional.empty());

    // On a null result the field keeps its old text.
    if(file != null) {
      dialog.clientCertFileText.setText(file.getAbsolutePath());
    }
  }
}
