/*
 * Each selection passes the server fixed at construction to the tree view's
 * appWindow.openServerInfo, so the listener always opens info for that same server.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.DBServerDescription;

/**
 * A selection opens the build info of the given server.
 */
class ServerBuildInfoListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;
   /**
    * Stored as given; a null here reaches openServerInfo unchanged.
    */
   final DBServerDescription server;

   ServerBuildInfoListener(OpenConnectionsTreeView owner, DBServerDescription server) {
      this.owner = owner;
      this.server = server;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.appWindow.openServerInfo(server);
      }
}
