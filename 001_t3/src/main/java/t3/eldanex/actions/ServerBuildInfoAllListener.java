package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.DBServerDescription;

/**
 * A selection opens the build info of the connection selected in the tree.
 */
class ServerBuildInfoAllListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   ServerBuildInfoAllListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Null means no single server; the cast binds the call to the DBServerDescription parameter
      // type.
      owner.appWindow.openServerInfo((DBServerDescription) null);
      }
}
