package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the second state checkbox's selection into the dialog's field.
 */
class SelectionStateListener2 extends SelectionAdapter {

  final ConnectionDialog dialog;

  SelectionStateListener2(ConnectionDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.secondStateCheckboxSelected = dialog.secondStateCheckbox.getSelection();
  }
}
