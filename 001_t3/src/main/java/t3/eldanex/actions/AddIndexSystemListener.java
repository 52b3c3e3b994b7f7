package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the index editor on the selected collection or index through the connections tree.
 */
class AddIndexSystemListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   AddIndexSystemListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // A multiple selection still opens a single index tab, for the first selected item.
      owner.get().appWindow.openIndexTab(owner.get().getFirstSelected());
      }
}
