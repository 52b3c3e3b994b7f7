/*
 * Disconnects a fixed list of connections when selected, by asking the tree to disconnect the
 * others of that list while sparing none.
 */
package t3.eldanex.actions;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection disconnects every given connection.
 */
class DisconnectAllListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;
   final List connections;

   DisconnectAllListener(OpenConnectionsTreeView owner, List connections) {
      this.owner = owner;
      this.connections = connections;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The empty set spares no connection, so every entry of the list is disconnected.
      owner.disconnectOthers(connections, Collections.emptySet());
      }
}
