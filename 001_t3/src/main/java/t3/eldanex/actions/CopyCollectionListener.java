/*
 * Hands a menu selection to the connections tree, which copies the selected collections; the tree
 * is reached through a supplier called at each selection.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection copies the selected collections through the connections tree.
 */
class CopyCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CopyCollectionListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   CopyCollectionListener(MainMenuBuilder menu) {
      // getTreeView runs when the item is selected, not when the menu is built, so the copy goes
      // to whatever tree the window holds at that moment.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().copyCollections();
      }
}
