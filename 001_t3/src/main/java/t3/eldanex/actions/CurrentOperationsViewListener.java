package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the current operations of the selected item's connection through the
 * connections tree.
 */
class CurrentOperationsViewListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CurrentOperationsViewListener(OpenConnectionsTreeView owner) {
      // The Supplier returns the tree view given here each time; nothing from the event is read.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().openCurrentOperations();
      }
}
