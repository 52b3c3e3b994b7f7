package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.CollectionNode;

/**
 * A selection asks for a page size and opens the selected collection with it; an unavailable
 * collection opens nothing.
 */
class OpenCollectionCustomPageSizeListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   OpenCollectionCustomPageSizeListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Only the first selected node counts; any further selected nodes are ignored.
      Object selected = owner.getFirstSelected();
      // Other node kinds and unavailable collections fall through, and the click does nothing.
      if (selected instanceof CollectionNode && !((CollectionNode) selected).isUnavailable()) {
         CollectionNode node = (CollectionNode) selected;
         // Connection, database and collection name all come from the same node.
         owner.appWindow.openCollectionViewCustomPageSize(node.getConnection(), node.getDatabaseName(), node.getName());
         }
      }
}
