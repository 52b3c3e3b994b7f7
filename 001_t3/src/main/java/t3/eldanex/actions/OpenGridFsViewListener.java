/*
 * Opens the GridFS view for the tree's current selection on selection; the tree view comes from a
 * supplier, either fixed or fetched from the window.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the selected GridFS bucket through the connections tree.
 */
class OpenGridFsViewListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   OpenGridFsViewListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   OpenGridFsViewListener(MainMenuBuilder menu) {
      // The window is asked at each selection, so the current tree view is used.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().openSelectedGridFsView();
      }
}
