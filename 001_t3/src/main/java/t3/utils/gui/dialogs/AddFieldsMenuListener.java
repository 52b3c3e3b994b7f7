/*
 * On each selection of the button, builds a new pop-up menu with three items: add all fields, leaf
 * fields only, and top-level fields only. Each item's listener gets this object and reaches the
 * dialog through its dialog field. The menu is shown at the button's top-left corner.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class AddFieldsMenuListener extends SelectionAdapter {
  final Button button;
  final FieldSelectionDialog dialog;

  AddFieldsMenuListener(FieldSelectionDialog dialog, Button button) {
    this.dialog = dialog;
    this.button = button;
  }

  @Override
  public void widgetSelected(final SelectionEvent theEvent) {
    final Menu contextMenu = new Menu(dialog.getShell(), SWT.POP_UP);

    final MenuItem addAllFieldsItem = new MenuItem(contextMenu, SWT.POP_UP);
    // The "&" marks the mnemonic letter of the item: A, L and T for the three items.
    addAllFieldsItem.setText("&Add All Fields");
    addAllFieldsItem.addSelectionListener(new AddAllFieldsListener(this));

    final MenuItem addLeafFieldsItem = new MenuItem(contextMenu, SWT.POP_UP);
    addLeafFieldsItem.setText("Add &Leaf Fields Only (omit parent fields)");
    addLeafFieldsItem.addSelectionListener(new AddLeafFieldsListener(this));

    final MenuItem addTopLevelFieldsItem = new MenuItem(contextMenu, SWT.POP_UP);
    addTopLevelFieldsItem.setText("Add &Top-Level Fields Only");
    addTopLevelFieldsItem.addSelectionListener(new AddTopLevelFieldsListener(this));

    // The button's location is relative to its parent, so the parent converts it to display
    // coordinates before the menu is placed there.
    contextMenu.setLocation(button.getParent().toDisplay(button.getLocation().x, button.getLocation().y));
    contextMenu.setVisible(true);
  }
}
