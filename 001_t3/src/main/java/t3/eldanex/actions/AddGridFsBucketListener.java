package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection adds a GridFS bucket to the selected database through the connections tree.
 */
class AddGridFsBucketListener extends SelectionAdapter {

   /**
    * Fixed to the tree view given at construction; does the same as the bucket listener's tree
    * variant.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   AddGridFsBucketListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.addGridFsBucketItem();
      }
}
