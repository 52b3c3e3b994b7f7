/*
 * Copies the read-only checkbox state into the dialog's readOnlyCheckboxSelected field on each
 * click, keeping the field in step with the box.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReadOnlyConnectionListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ReadOnlyConnectionListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.readOnlyCheckboxSelected = dialog.readOnlyCheckbox.getSelection();
  }
}
