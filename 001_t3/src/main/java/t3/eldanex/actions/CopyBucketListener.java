package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection copies the selected GridFS buckets through the connections tree.
 */
class CopyBucketListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CopyBucketListener(OpenConnectionsTreeView owner) {
      // Always this same tree view; the event's own details are not read.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().copyBuckets();
      }
}
