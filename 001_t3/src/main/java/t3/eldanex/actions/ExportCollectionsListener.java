/*
 * Runs the connections tree's export of its selected items on selection; either constructor yields
 * a supplier of the tree view, which is read at each event.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection exports the selected items through the connections tree.
 */
class ExportCollectionsListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   ExportCollectionsListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   ExportCollectionsListener(MainMenuBuilder menu) {
      // Asks the window for its tree view at selection time, not at construction time.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().exportSelectedItems();
      }
}
