package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection copies the selected system collections through the connections tree.
 */
class CopySystemCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CopySystemCollectionListener(OpenConnectionsTreeView owner) {
      // Always this same tree view; the selection event itself is not read.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().copySystemCollections();
      }
}
