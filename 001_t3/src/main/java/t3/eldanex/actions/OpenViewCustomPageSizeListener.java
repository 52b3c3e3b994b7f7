package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ViewDefinition;
import t3.utils.tree.ViewNode;

/**
 * A selection asks for a page size and opens the selected view with it; an unavailable view, or
 * one its connection no longer knows, opens nothing.
 */
class OpenViewCustomPageSizeListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   OpenViewCustomPageSizeListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Only the first selected node counts; any further selected nodes are ignored.
      Object selected = owner.getFirstSelected();
      // Other node kinds and unavailable views fall through, and the click does nothing.
      if (selected instanceof ViewNode && !((ViewNode) selected).isUnavailable()) {
         ViewNode node = (ViewNode) selected;
         // The node gives only names, so the definition is looked up again on its connection.
         ViewDefinition view = node.getConnection().findView(node.getDatabaseName(), node.getViewName());
         // Null means the connection no longer knows this view; nothing opens then.
         if (view != null) {
            owner.appWindow.openViewTabCustomPageSize(node.getConnection(), node.getDatabaseName(), view);
            }
         }
      }
}
