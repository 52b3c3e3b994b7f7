package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection adds a database to the selected connection through the connections tree.
 */
class FileMenuAddDatabaseListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   FileMenuAddDatabaseListener(MainMenuBuilder menu) {
      // The tree view is resolved at each selection; the action itself runs through its window.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.addDatabaseItem();
      }
}
