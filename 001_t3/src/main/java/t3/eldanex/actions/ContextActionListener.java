/*
 * Selection listener that calls the tree view's handleContextAction on each selection; the event's
 * details are not used.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ContextActionListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   ContextActionListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent event) {
      owner.handleContextAction();
      }
}
