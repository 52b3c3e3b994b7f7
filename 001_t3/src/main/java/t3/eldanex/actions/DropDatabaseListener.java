package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection drops the selected items, after the window's confirmation through the connections tree.
 */
class DropDatabaseListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   DropDatabaseListener(OpenConnectionsTreeView owner) {
      // Context-menu form: bound to the given tree view.
      this.owner = () -> owner;
      }

   DropDatabaseListener(MainMenuBuilder menu) {
      // Menu-bar form: the tree view is resolved from the window on each selection.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().dropSelected();
      }
}
