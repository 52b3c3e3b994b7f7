/*
 * Switches the dialog's tab folder to the control held in view.tab whenever its widget is
 * selected; that field is read when the event fires.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectItemListener extends SelectionAdapter {

  final ConnectionDialog view;

  SelectItemListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.tabFolder.selectControl(view.tab);
  }
}
