/*
 * Removes every leading dollar sign from the database name as the text is edited.
 */
package app.utils.connman;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class LeadingDollarStripper implements ModifyListener {

  final ConnectionDialog dialog;

  LeadingDollarStripper(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void modifyText(ModifyEvent me) {
    String current = dialog.databaseNameText.getText();
    boolean removed = false;
    while(current.startsWith("$")) {
      current = current.substring(1);
      removed = true;
    }
    // For example, "$$admin" becomes "admin". The text is written back only when something was
    // removed, because setText fires this listener again, and the second pass finds no dollar sign
    // and stops.
    if(removed) {
      dialog.databaseNameText.setText(current);
    }
  }

}
