/*
 * Lets the user pick a root CA certificate file and puts its absolute path into the dialog's root
 * CA text field.
 */
package app.utils.connman;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtHelper;

class RootCaFileBrowseListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  RootCaFileBrowseListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The first filter string holds two patterns separated by a semicolon, so .crt and .pem files
    // appear under one label. The pattern and label arrays pair by index.
    File file = SwtHelper.chooseFileDialog(dialog.getShell(), "Select Root CA Certificate File", Optional.of(new String[] {

                                                                                         "*.crt;*.pem",
                                                                                         "*"

                                                                                       }),
                                  Optional.of(new String[] {

                                                "Binary Certificate File (*.crt), Base64 Certificate File(*.pem)",
                                                "All Files (*.*)"

                                              }),
                                  Optional.empty());

    // With a null result the text field is left unchanged.
    if(file != null) {
      dialog.rootCaFileText.setText(file.getAbsolutePath());
    }
  }
}
