package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection asks for the collection of a new view in the selected database and opens its editor through the connections tree.
 */
class AddViewListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   AddViewListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   /**
    * From the main menu the tree view is read from the window at selection time, not when the menu
    * is built.
    */
   AddViewListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.addViewFromCollection();
      }
}
