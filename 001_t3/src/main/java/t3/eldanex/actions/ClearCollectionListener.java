/*
 * Forwards a selection to the tree view captured at construction; the tree decides which
 * collection is selected and clears it only when the event fires.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection empties the selected collection through the connections tree.
 */
class ClearCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   ClearCollectionListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().clearSelectedCollection();
      }
}
