package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection copies the collections of the selected folder through the connections tree.
 */
class CopyCollectionGroupListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CopyCollectionGroupListener(OpenConnectionsTreeView owner) {
      // Always the tree view given here; nothing from the event is read.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().copyCollectionsFromGroup();
      }
}
