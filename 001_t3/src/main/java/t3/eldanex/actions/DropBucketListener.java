package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection drops the selected items, after the window's confirmation through the connections tree.
 */
class DropBucketListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   DropBucketListener(OpenConnectionsTreeView owner) {
      // Fixed tree view in Supplier form; what gets dropped is read from its selection at click
      // time.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().dropSelected();
      }
}
