package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens role management for the selected database through the connections tree.
 */
class ManageRolesListener extends SelectionAdapter {

   /**
    * Held as a supplier so the tree view is fetched at each click; here it always returns the
    * given view.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   ManageRolesListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Only the tree view's app window is used, and it decides which database's roles open.
      owner.get().appWindow.openRolesTabForSelection();
      }
}
