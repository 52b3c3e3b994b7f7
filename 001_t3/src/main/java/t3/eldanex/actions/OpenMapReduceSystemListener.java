package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens map-reduce on the selected collection through the connections tree.
 */
class OpenMapReduceSystemListener extends SelectionAdapter {

   /**
    * A supplier fixed to the given tree view, fetched again at each click.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   OpenMapReduceSystemListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // System collections open the same map-reduce as ordinary ones.
      owner.get().openMapReduce();
      }
}
