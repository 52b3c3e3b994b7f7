/*
 * Passes a menu selection to the connections tree, which disconnects the connections selected at
 * that moment.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection disconnects the selected connections through the connections tree.
 */
class DisconnectListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   DisconnectListener(OpenConnectionsTreeView owner) {
      // The supplier always returns the tree given here.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().disconnectSelection();
      }
}
