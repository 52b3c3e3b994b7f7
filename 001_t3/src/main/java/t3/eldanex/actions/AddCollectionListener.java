package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection asks for a new collection in the selected database and creates it through the connections tree.
 */
class AddCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   AddCollectionListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   /**
    * The main menu's variant reads the tree view from the window at every selection, so a replaced
    * tree view is still found.
    */
   AddCollectionListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openAddCollection();
      }
}
