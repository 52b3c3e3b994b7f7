/*
 * Each selection refreshes the tree view's selected item through refreshSelectedItem.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection refreshes the selected item through the connections tree.
 */
class RefreshSystemCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   RefreshSystemCollectionListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Called anew per selection, so the item refreshed is whichever one is selected at click
      // time, not at construction.
      owner.get().refreshSelectedItem();
      }
}
