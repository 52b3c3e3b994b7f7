package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection asks for the kind of import and starts it on the selection through the connections tree.
 */
class ImportDataListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   ImportDataListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Same window call as the other import items; the tree only serves to reach the window.
      owner.get().appWindow.chooseAndRunTask();
      }
}
