package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the index editor on the selected index through the connections tree.
 */
class ModifyIndexListener extends SelectionAdapter {

   /**
    * A supplier fixed to the given tree view, fetched again at each click.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   ModifyIndexListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Goes to the app window, which opens the index selected at click time.
      owner.get().appWindow.openSelectedIndexTab();
      }
}
