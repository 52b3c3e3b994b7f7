package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the current operations of the selected item's connection through the
 * connections tree.
 */
class CurrentOperationsListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CurrentOperationsListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   CurrentOperationsListener(MainMenuBuilder menu) {
      // Menu form: the tree view is fetched from the window at each selection, not captured when
      // the menu is built.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().openCurrentOperations();
      }
}
