package t3.eldanex.actions;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.MongoConnection;
import t3.utils.connman.model.DBServerDescription;

/**
 * When a server tab opened for one server of a cluster closes, the connection opened just for
 * that server is closed too; a tab on the tree's own connection leaves it open.
 */
class ServerChartsDisposeListener implements DisposeListener {

   final AppWindow owner;
   final MongoConnection connection;
   final DBServerDescription server;

   /**
    * A null server marks a tab on the tree's connection; such a tab never closes that connection.
    */
   ServerChartsDisposeListener(AppWindow owner, MongoConnection connection, DBServerDescription server) {
      this.owner = owner;
      this.connection = connection;
      this.server = server;
      }

   @Override
   public void widgetDisposed(DisposeEvent e) {
      // A failed dedicated connect falls back to the tree's connection, which stays open.
      if (server != null && connection != null && !owner.getTreeView().getConnectedHandles().contains(connection)) {
         // Reached only after all three checks pass, so a null connection is never closed or
         // dereferenced.
         connection.close();
         }
      }
}
