/*
 * Selection listener that calls the tree view's openSelected on each selection; the event's
 * details are not used.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectedAltListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   OpenSelectedAltListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.openSelected();
      }
}
