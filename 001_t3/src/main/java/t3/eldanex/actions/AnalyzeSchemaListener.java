package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection analyzes the schema of the selected item through the connections tree.
 */
class AnalyzeSchemaListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   /** Made for the tree's own menu, which analyzes the tree's selection whatever tab is active. */
   final boolean fromTree;

   AnalyzeSchemaListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      // Built from the tree's menu, so the explorer takes the tree's own selection.
      this.fromTree = true;
      }

   /**
    * The main menu passes false, so the window may use the active tab rather than the tree
    * selection.
    */
   AnalyzeSchemaListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      this.fromTree = false;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openSchemaExplorer(fromTree);
      }
}
