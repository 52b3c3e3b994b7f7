/*
 * Each selection calls renameSelection on the tree view the supplier yields.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection renames the selected collection or view through the connections tree.
 */
class RenameCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   RenameCollectionListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   RenameCollectionListener(MainMenuBuilder menu) {
      // Built from a menu, the supplier asks appWindow for its tree view on every click instead of
      // capturing one view at construction.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().renameSelection();
      }
}
