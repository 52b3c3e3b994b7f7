package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.DBServerDescription;

/**
 * A selection opens the server status of the connection selected in the tree.
 */
class ServerStatusAllListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   ServerStatusAllListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The null server asks for the tree's connection as a whole; the cast keeps the
      // DBServerDescription parameter type.
      owner.appWindow.openServerStatus((DBServerDescription) null);
      }
}
