package t3.eldanex.actions;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;

/**
 * A selection disconnects every given connection except the selected ones.
 */
class DisconnectOthersListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;
   final List connections;
   final Set<Connection2> selectedConnections;

   DisconnectOthersListener(OpenConnectionsTreeView owner, List connections, Set<Connection2> selectedConnections) {
      this.owner = owner;
      this.connections = connections;
      this.selectedConnections = selectedConnections;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.disconnectOthers(connections, selectedConnections);
      }
}
