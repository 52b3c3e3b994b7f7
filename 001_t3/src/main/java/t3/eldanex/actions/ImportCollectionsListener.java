package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection asks for the kind of import and starts it on the selection through the connections tree.
 */
class ImportCollectionsListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   ImportCollectionsListener(OpenConnectionsTreeView owner) {
      // Context-menu form: bound to the given tree view.
      this.owner = () -> owner;
      }

   ImportCollectionsListener(MainMenuBuilder menu) {
      // Menu-bar form: the tree view is resolved from the window at each selection.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The import kind is chosen in the window's dialog, not by this menu item.
      owner.get().appWindow.chooseAndRunTask();
      }
}
