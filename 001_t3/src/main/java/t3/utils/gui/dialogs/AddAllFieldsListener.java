/*
 * Listens for selection of the "Add All Fields" menu item and asks the owning dialog to add all
 * fields, passing false; the leaf-only item passes true.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddAllFieldsListener extends SelectionAdapter {
  final AddFieldsMenuListener menuListener;

  AddAllFieldsListener(AddFieldsMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(final SelectionEvent theEvent) {
    menuListener.dialog.addAllFields(false);
  }
}
