package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection asks for the collection of a new view in the selected database and opens its editor through the connections tree.
 */
class AddViewGroupListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   /**
    * Only a tree constructor exists; the tree view is fixed for the listener's lifetime.
    */
   AddViewGroupListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.addViewFromCollection();
      }
}
