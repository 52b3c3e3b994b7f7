/*
 * On selection, hands the dialog's current action subject to its action handler, which does the
 * actual work.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegateActionListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  DelegateActionListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.actionHandler.handle(dialog.actionSubject);
  }
}
