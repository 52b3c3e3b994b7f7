/*
 * Listens for the leaf-only menu item and calls the dialog's addAllFields with true, unlike the
 * all-fields item, which passes false.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddLeafFieldsListener extends SelectionAdapter {
  final AddFieldsMenuListener menuListener;

  AddLeafFieldsListener(AddFieldsMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(final SelectionEvent theEvent) {
    menuListener.dialog.addAllFields(true);
  }
}
