/*
 * Selection listener that calls the tree view's refreshConnections on each selection; the event's
 * details are not used.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshConnectionsListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   RefreshConnectionsListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.refreshConnections();
      }
}
