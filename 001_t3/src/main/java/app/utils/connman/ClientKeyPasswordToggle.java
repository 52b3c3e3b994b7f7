/*
 * Flips the client key password field between masked and plain text each time its tool item is
 * clicked, and swaps the tool item's icon in step.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ClientKeyPasswordToggle extends SelectionAdapter {

  final ToolItem        toolItem;
  final ConnectionDialog dialog;

  ClientKeyPasswordToggle(ConnectionDialog dialog, ToolItem toolItem) {
    this.dialog = dialog;
    this.toolItem = toolItem;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // An echo char of 0 means the text is shown in clear, so in that case it is masked with the
    // dialog's echo char. Otherwise the mask is removed.
    if(dialog.clientKeyPasswordText.getEchoChar() == 0) {
      dialog.clientKeyPasswordText.setEchoChar(dialog.passwordEchoChar);
      toolItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
    }
    else {
      dialog.clientKeyPasswordText.setEchoChar((char) 0);
      toolItem.setImage(IconRegistry.getIcon(IconKey.HidePassword));
    }
  }
}
