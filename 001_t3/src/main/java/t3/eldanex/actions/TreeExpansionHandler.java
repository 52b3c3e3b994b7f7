package t3.eldanex.actions;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

/**
 * Expanding or collapsing a node moves the tree's items, so the stats popup of a node is closed.
 */
class TreeExpansionHandler extends TreeAdapter {

   final OpenConnectionsTreeView owner;

   TreeExpansionHandler(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void treeExpanded(TreeEvent e) {
      owner.closeStatsPopup();
      }

   /**
    * Collapse gets the same handling as expand, since either shifts the rows below the changed
    * node.
    */
   @Override
   public void treeCollapsed(TreeEvent e) {
      owner.closeStatsPopup();
      }
}
