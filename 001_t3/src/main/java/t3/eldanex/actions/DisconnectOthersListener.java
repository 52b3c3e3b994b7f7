/*
 * Keeps the selected connections open and disconnects the rest of the given list when selected, by
 * handing both collections to the connections tree.
 */
package t3.eldanex.actions;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.MongoConnection;

/**
 * A selection disconnects every given connection except the selected ones.
 */
class DisconnectOthersListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;
   /**
    * The list and set are stored as given, not copied; the set names the connections to spare, the
    * list those to consider.
    */
   final List connections;
   final Set<MongoConnection> selectedConnections;

   DisconnectOthersListener(OpenConnectionsTreeView owner, List connections, Set<MongoConnection> selectedConnections) {
      this.owner = owner;
      this.connections = connections;
      this.selectedConnections = selectedConnections;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.disconnectOthers(connections, selectedConnections);
      }
}
