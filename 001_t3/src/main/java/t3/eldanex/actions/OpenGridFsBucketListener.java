package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the selected GridFS bucket through the connections tree.
 */
class OpenGridFsBucketListener extends SelectionAdapter {

   /**
    * A supplier fixed to the given tree view, fetched again at each click.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   OpenGridFsBucketListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The tree view finds the selected bucket itself; the event is not read.
      owner.get().openSelectedGridFsView();
      }
}
