package t3.eldanex.actions;

import java.util.List;

import app.utils.connman.MongoConnection;
import t3.eldanex.dropdowns.DropDownsHost;

/**
 * Keeps the main window's actions in step with the open connections of the connections tree.
 */
class ConnectionTreeSelectionListener implements DropDownsHost {

   final AppWindow owner;

   ConnectionTreeSelectionListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void setOpenConnections(List openConnections) {
      // The list itself is not read; any change to the open connections only makes the window
      // recompute its actions.
      owner.updateActions();
      }

   /**
    * The window is no tab, so it is never closed: the answer is always 0.
    */
   @Override
   public int refreshTab(MongoConnection connection, String tabName) {
      return 0;
      }
}
