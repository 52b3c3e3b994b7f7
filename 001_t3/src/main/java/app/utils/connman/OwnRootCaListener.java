/*
 * Forwards each click on the own-root-CA checkbox to the dialog as the box's new checked state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnRootCaListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  OwnRootCaListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.onOwnRootCaChanged(dialog.ownRootCaCheckbox.getSelection());
  }
}
