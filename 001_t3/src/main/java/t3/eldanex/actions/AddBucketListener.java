package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection adds a GridFS bucket to the selected database through the connections tree.
 */
class AddBucketListener extends SelectionAdapter {

   /**
    * A supplier lets both constructors share one handler.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   AddBucketListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   /**
    * From the main menu the tree view is fetched from the window at each selection, not fixed when
    * the menu is built.
    */
   AddBucketListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.addGridFsBucketItem();
      }
}
