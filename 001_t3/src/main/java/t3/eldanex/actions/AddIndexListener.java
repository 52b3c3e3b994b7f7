package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the index editor on the selected collection or index through the connections tree.
 */
class AddIndexListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   AddIndexListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   AddIndexListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Only the first selected tree item is passed; with several items selected the others are
      // ignored.
      owner.get().appWindow.openIndexTab(owner.get().getFirstSelected());
      }
}
