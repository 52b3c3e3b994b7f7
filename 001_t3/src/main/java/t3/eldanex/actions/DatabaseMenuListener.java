/*
 * Sets the enabled state of the Database menu's items each time the menu is shown. It combines the
 * window's connection state with two flag sets from the connections tree, one for the connection
 * node and one for the database node. The items are fixed at construction; only their enabled
 * state changes. With no connection every item is off, since each condition starts with ok or with
 * writable, which contains ok.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * When the Database menu opens, its items follow what the tree's context menu allows for the
 * current selection, and all need a live connection.
 */
class DatabaseMenuListener extends MenuAdapter {

   final MainMenuBuilder owner;
   final MenuItem addDatabaseItem, copyAllItem, pasteItem, exportItem, importItem, dropItem, addCollectionItem,
         addViewItem, addBucketItem, manageUsersItem, manageRolesItem, manageFunctionsItem, dbStatsItem,
         collStatsItem, currentOpsItem;

   DatabaseMenuListener(MainMenuBuilder owner, MenuItem addDatabaseItem, MenuItem copyAllItem, MenuItem pasteItem,
                        MenuItem exportItem, MenuItem importItem, MenuItem dropItem, MenuItem addCollectionItem,
                        MenuItem addViewItem, MenuItem addBucketItem, MenuItem manageUsersItem, MenuItem manageRolesItem,
                        MenuItem manageFunctionsItem, MenuItem dbStatsItem, MenuItem collStatsItem, MenuItem currentOpsItem) {
      this.owner = owner;
      this.addDatabaseItem = addDatabaseItem;
      this.copyAllItem = copyAllItem;
      this.pasteItem = pasteItem;
      this.exportItem = exportItem;
      this.importItem = importItem;
      this.dropItem = dropItem;
      this.addCollectionItem = addCollectionItem;
      this.addViewItem = addViewItem;
      this.addBucketItem = addBucketItem;
      this.manageUsersItem = manageUsersItem;
      this.manageRolesItem = manageRolesItem;
      this.manageFunctionsItem = manageFunctionsItem;
      this.dbStatsItem = dbStatsItem;
      this.collStatsItem = collStatsItem;
      this.currentOpsItem = currentOpsItem;
      }

   @Override
   public void menuShown(MenuEvent e) {
      OpenConnectionsTreeView tree = owner.appWindow.getTreeView();
      // Only the Add Database item reads the connection-level flags; every other item reads the
      // database flags.
      DocumentFlags server = tree.getConnectionMenuState();
      DocumentFlags db = tree.getDatabaseMenuState();
      boolean ok = owner.isConnected();
      // Items that change data also need the database not to be restricted: with a connection and
      // db.restricted true, Copy All, Paste, Import, Drop and the Add items go off, while Export,
      // user, role and function management, statistics and current operations still follow their
      // own flags.
      boolean writable = ok && !db.restricted;

      addDatabaseItem.setEnabled(ok && server.add);
      copyAllItem.setEnabled(writable && db.copy);
      pasteItem.setEnabled(writable && db.paste);
      exportItem.setEnabled(ok && db.exportData);
      importItem.setEnabled(writable && db.importData);
      dropItem.setEnabled(writable && db.drop);
      addCollectionItem.setEnabled(writable && db.add);
      // Add View needs both the general add flag and the view-specific one, so a database that
      // allows new collections but not views leaves this item off.
      addViewItem.setEnabled(writable && db.add && db.addView);
      addBucketItem.setEnabled(writable && db.add);
      manageUsersItem.setEnabled(ok && db.manageUsers);
      manageRolesItem.setEnabled(ok && db.manageRoles);
      manageFunctionsItem.setEnabled(ok && db.storedFunctions);
      dbStatsItem.setEnabled(ok && db.databaseStatistics);
      collStatsItem.setEnabled(ok && db.collectionStatistics);
      currentOpsItem.setEnabled(ok && db.currentOperations);
      }
}
