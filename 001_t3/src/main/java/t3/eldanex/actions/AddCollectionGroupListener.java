package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection asks for a new collection in the selected database and creates it through the connections tree.
 */
class AddCollectionGroupListener extends SelectionAdapter {

   /**
    * Only the tree constructor exists, so the supplier always returns the view given at
    * construction.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   AddCollectionGroupListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openAddCollection();
      }
}
