package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A new selection in the connections tree updates the window's actions; a default selection
 * (double-click or Enter) opens the selected node.
 */
class TreeSelectionHandler extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   TreeSelectionHandler(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   /**
    * Runs on every selection change, so the window's actions keep matching the current tree
    * selection.
    */
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.updateSelectionState();
      }

   @Override
   public void widgetDefaultSelected(SelectionEvent e) {
      owner.onSearchClosed();
      }
}
