/*
 * Updates the File menu each time it is shown: Add Database is enabled only when the builder
 * reports a connection and the tree's connection menu state allows adding.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * When the File menu opens, Add Database follows the connection selected in the tree.
 */
class FileMenuListener extends MenuAdapter {

   final MainMenuBuilder owner;
   final MenuItem addDatabaseItem;
   final Menu menu;

   FileMenuListener(MainMenuBuilder owner, MenuItem addDatabaseItem, Menu menu) {
      this.owner = owner;
      this.addDatabaseItem = addDatabaseItem;
      this.menu = menu;
      }

   @Override
   public void menuShown(MenuEvent e) {
      DocumentFlags flags = owner.appWindow.getTreeView().getConnectionMenuState();
      // Both conditions must hold, so a selection that allows adding still leaves the item
      // disabled while disconnected.
      addDatabaseItem.setEnabled(owner.isConnected() && flags.add);
      }
}
