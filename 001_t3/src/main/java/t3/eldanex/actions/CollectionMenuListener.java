/*
 * Refreshes the enabled state of the eighteen Collection menu items each time the menu opens, so
 * they follow the current connection, open tab and tree selection rather than the state when the
 * menu was built. The owner supplies the connection status and the window, and the tree view
 * supplies one flags object for the selected collection that drives most items.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * When the Collection menu opens, the document dialogs need an open collection tab and the
 * collection tasks follow what the tree's context menu allows for the selected collection; all
 * need a live connection.
 */
class CollectionMenuListener extends MenuAdapter {

   final MainMenuBuilder owner;
   /**
    * Held by reference from the builder; this listener only toggles their enabled state and never
    * creates or disposes them.
    */
   final MenuItem insertDocumentItem, updateDialogItem, deleteDialogItem, exportItem, importItem, copyItem,
         addIndexItem, validatorItem, addViewItem, statsItem, maskItem, schemaItem, reschemaItem, compareItem,
         renameItem, duplicateItem, clearItem, dropItem;
   final Menu menu;

   CollectionMenuListener(MainMenuBuilder owner, MenuItem insertDocumentItem, MenuItem updateDialogItem,
                          MenuItem deleteDialogItem, MenuItem exportItem, MenuItem importItem, MenuItem copyItem,
                          MenuItem addIndexItem, MenuItem validatorItem, MenuItem addViewItem, MenuItem statsItem,
                          MenuItem maskItem, MenuItem schemaItem, MenuItem reschemaItem, MenuItem compareItem,
                          MenuItem renameItem, MenuItem duplicateItem, MenuItem clearItem, MenuItem dropItem, Menu menu) {
      this.owner = owner;
      this.insertDocumentItem = insertDocumentItem;
      this.updateDialogItem = updateDialogItem;
      this.deleteDialogItem = deleteDialogItem;
      this.exportItem = exportItem;
      this.importItem = importItem;
      this.copyItem = copyItem;
      this.addIndexItem = addIndexItem;
      this.validatorItem = validatorItem;
      this.addViewItem = addViewItem;
      this.statsItem = statsItem;
      this.maskItem = maskItem;
      this.schemaItem = schemaItem;
      this.reschemaItem = reschemaItem;
      this.compareItem = compareItem;
      this.renameItem = renameItem;
      this.duplicateItem = duplicateItem;
      this.clearItem = clearItem;
      this.dropItem = dropItem;
      this.menu = menu;
      }

   @Override
   public void menuShown(MenuEvent e) {
      // Flags are fetched before the connection check, so the tree is asked even while
      // disconnected; their values only matter once ok is true.
      DocumentFlags flags = owner.appWindow.getTreeView().getCollectionMenuState();
      boolean ok = owner.isConnected();
      // Short-circuits, so the window is asked for a collection tab only while connected;
      // disconnected with a tab open still yields false.
      boolean tab = ok && owner.appWindow.getCollectionTab(owner.session) != null;

      // The three document dialogs ignore the tree flags and depend only on an open collection
      // tab.
      insertDocumentItem.setEnabled(tab);
      updateDialogItem.setEnabled(tab);
      deleteDialogItem.setEnabled(tab);
      // Each remaining item needs both a live connection and its own flag; a flag that is set
      // while disconnected still leaves the item disabled.
      exportItem.setEnabled(ok && flags.exportData);
      importItem.setEnabled(ok && flags.importData);
      copyItem.setEnabled(ok && flags.copy);
      addIndexItem.setEnabled(ok && flags.addIndex);
      validatorItem.setEnabled(ok && flags.editValidator);
      addViewItem.setEnabled(ok && flags.addView);
      statsItem.setEnabled(ok && flags.collectionStatistics);
      maskItem.setEnabled(ok && flags.mask);
      schemaItem.setEnabled(ok && flags.analyzeSchema);
      reschemaItem.setEnabled(ok && flags.reschema);
      compareItem.setEnabled(ok && flags.compare);
      renameItem.setEnabled(ok && flags.rename);
      duplicateItem.setEnabled(ok && flags.duplicate);
      clearItem.setEnabled(ok && flags.clear);
      dropItem.setEnabled(ok && flags.drop);
      }
}
