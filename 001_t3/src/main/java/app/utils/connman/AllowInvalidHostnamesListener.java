/*
 * Copies the allow-invalid-hostnames checkbox state into the dialog's field on each click, so the
 * field follows the last selection made in the box.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AllowInvalidHostnamesListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  AllowInvalidHostnamesListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.allowInvalidHostnamesCheckboxSelected = dialog.allowInvalidHostnamesCheckbox.getSelection();
  }
}
