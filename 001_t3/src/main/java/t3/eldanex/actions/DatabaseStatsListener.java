package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the statistics of the selected database through the connections tree.
 */
class DatabaseStatsListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   DatabaseStatsListener(MainMenuBuilder menu) {
      // The tree view is looked up on each selection rather than once here, so whatever the window
      // holds then is used.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openDatabaseStats();
      }
}
