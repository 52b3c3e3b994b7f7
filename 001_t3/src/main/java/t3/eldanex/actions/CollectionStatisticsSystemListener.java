package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the statistics of the selected collection through the connections tree.
 */
class CollectionStatisticsSystemListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CollectionStatisticsSystemListener(OpenConnectionsTreeView owner) {
      // Fixed to the tree view passed in; the window is reached through its appWindow field at
      // each selection.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openSelectedCollectionStats();
      }
}
