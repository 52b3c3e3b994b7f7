package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection copies the selected views through the connections tree.
 */
class CopyViewListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CopyViewListener(OpenConnectionsTreeView owner) {
      // Always the tree view given here; nothing from the event is read.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().copyViews();
      }
}
