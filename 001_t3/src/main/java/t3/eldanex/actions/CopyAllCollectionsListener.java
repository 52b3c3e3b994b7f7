package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection copies all collections, views and buckets of the selected database through the connections tree.
 */
class CopyAllCollectionsListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CopyAllCollectionsListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   CopyAllCollectionsListener(MainMenuBuilder menu) {
      // Menu form: the tree view is looked up from the window at each selection instead of being
      // fixed at construction.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().copyCollectionsFromDatabase();
      }
}
