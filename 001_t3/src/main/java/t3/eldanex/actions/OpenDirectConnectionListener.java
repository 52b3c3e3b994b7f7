package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens a direct connection to the selected replica set member.
 */
class OpenDirectConnectionListener extends SelectionAdapter {

   /**
    * Kept directly rather than through a supplier, since only the tree builds this listener.
    */
   final OpenConnectionsTreeView owner;

   OpenDirectConnectionListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The app window, not this listener, finds the selected member.
      owner.appWindow.openDirectConnection();
      }
}
