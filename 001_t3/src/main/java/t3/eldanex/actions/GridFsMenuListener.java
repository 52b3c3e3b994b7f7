/*
 * Sets the enabled state of the GridFS menu's items each time the menu is shown. Open View depends
 * on a live connection and the tree's menu state, while the six file items depend on a connection
 * plus an open GridFS tab for the session.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * When the GridFS menu opens, Open GridFS View follows the tree's selection and the file items
 * need an open GridFS tab; all need a live connection.
 */
class GridFsMenuListener extends MenuAdapter {

   final MainMenuBuilder owner;
   /**
    * The six items after openViewItem act on files of an open GridFS tab and share one enabled
    * state.
    */
   final MenuItem openViewItem, viewFileItem, renameItem, editMetaDataItem, saveToDiskItem, removeItem, addItem;
   final Menu menu;

   GridFsMenuListener(MainMenuBuilder owner, MenuItem openViewItem, MenuItem viewFileItem, MenuItem renameItem,
                      MenuItem editMetaDataItem, MenuItem saveToDiskItem, MenuItem removeItem, MenuItem addItem, Menu menu) {
      this.owner = owner;
      this.openViewItem = openViewItem;
      this.viewFileItem = viewFileItem;
      this.renameItem = renameItem;
      this.editMetaDataItem = editMetaDataItem;
      this.saveToDiskItem = saveToDiskItem;
      this.removeItem = removeItem;
      this.addItem = addItem;
      this.menu = menu;
      }

   @Override
   public void menuShown(MenuEvent e) {
      DocumentFlags flags = owner.appWindow.getTreeView().getMenuState();
      boolean ok = owner.isConnected();
      // ok is checked first, so the tab lookup is skipped when disconnected and tab is false then.
      boolean tab = ok && owner.appWindow.getGridFsTab(owner.session) != null;

      openViewItem.setEnabled(ok && flags.openGridFs);
      viewFileItem.setEnabled(tab);
      renameItem.setEnabled(tab);
      editMetaDataItem.setEnabled(tab);
      saveToDiskItem.setEnabled(tab);
      removeItem.setEnabled(tab);
      addItem.setEnabled(tab);
      }
}
