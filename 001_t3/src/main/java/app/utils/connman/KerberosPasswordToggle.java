/*
 * Switches the Kerberos password field between hidden and visible input on each click of its tool
 * item, and changes the tool item's icon at the same time.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class KerberosPasswordToggle extends SelectionAdapter {

  final ToolItem        toolItem;
  final ConnectionDialog dialog;

  KerberosPasswordToggle(ConnectionDialog dialog, ToolItem toolItem) {
    this.dialog = dialog;
    this.toolItem = toolItem;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // A zero echo char means the password is currently readable, so it is masked with the dialog's
    // echo char. Any other value is cleared to show the text.
    if(dialog.kerberosPasswordText.getEchoChar() == 0) {
      dialog.kerberosPasswordText.setEchoChar(dialog.passwordEchoChar);
      toolItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
    }
    else {
      dialog.kerberosPasswordText.setEchoChar((char) 0);
      toolItem.setImage(IconRegistry.getIcon(IconKey.HidePassword));
    }
  }
}
