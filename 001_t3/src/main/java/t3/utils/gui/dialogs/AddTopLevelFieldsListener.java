/*
 * Listens for the top-level menu item and calls the dialog's addTopLevelFields, reaching the
 * dialog through the menu listener that created it.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddTopLevelFieldsListener extends SelectionAdapter {
  final AddFieldsMenuListener menuListener;

  AddTopLevelFieldsListener(AddFieldsMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(final SelectionEvent theEvent) {
    menuListener.dialog.addTopLevelFields();
  }
}
