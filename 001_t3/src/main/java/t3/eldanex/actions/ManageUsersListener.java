package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens user management for the selected database through the connections tree.
 */
class ManageUsersListener extends SelectionAdapter {

   /**
    * A supplier, so either constructor works; the tree view is fetched at each click.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   ManageUsersListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   /**
    * From the menu, the window's tree view is looked up per click, not kept from construction.
    */
   ManageUsersListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openUsersTabForSelection();
      }
}
