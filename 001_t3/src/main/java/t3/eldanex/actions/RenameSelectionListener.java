/*
 * On each selection asks the app window, reached through the tree view, to rename the selected
 * collection and then the selected view.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameSelectionListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   RenameSelectionListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.appWindow.renameSelectedCollection();
      owner.appWindow.renameSelectedView();
      }
}
