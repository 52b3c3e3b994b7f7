/*
 * Each click on the tool item switches the primary password field between masked and readable
 * input, and updates the item's icon to match.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class PrimaryPasswordToggle extends SelectionAdapter {

  final ToolItem        toolItem;
  final ConnectionDialog dialog;

  PrimaryPasswordToggle(ConnectionDialog dialog, ToolItem toolItem) {
    this.dialog   = dialog;
    this.toolItem = toolItem;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Echo char 0 means the password is visible, so it gets the dialog's mask character. Any other
    // echo char is reset to 0 to reveal the text.
    if(dialog.primaryPasswordText.getEchoChar() == 0) {
      dialog.primaryPasswordText.setEchoChar(dialog.passwordEchoChar);
      toolItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
    }
    else {
      dialog.primaryPasswordText.setEchoChar((char) 0);
      toolItem.setImage(IconRegistry.getIcon(IconKey.HidePassword));
    }
  }
}
