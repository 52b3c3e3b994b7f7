/*
 * Asks the main window, reached through the connections tree, to duplicate the selected collection
 * when the item is chosen.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection duplicates the selected collection in its database through the connections tree.
 */
class DuplicateCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   DuplicateCollectionListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   DuplicateCollectionListener(MainMenuBuilder menu) {
      // This form looks the tree up at selection time through the menu builder's window; the other
      // form keeps the tree it was given.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.duplicateSelectedCollection();
      }
}
