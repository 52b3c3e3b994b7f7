package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the selection checkbox's new state to the dialog.
 */
class CheckboxSelectionListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  CheckboxSelectionListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.onOwnRootCaChanged(dialog.ownRootCaCheckbox.getSelection());
  }
}
