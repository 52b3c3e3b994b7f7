package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection analyzes the schema of the selected item through the connections tree.
 */
class AnalyzeSchemaSystemListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   AnalyzeSchemaSystemListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Always true: only a tree constructor exists, so the tree selection is analyzed whatever
      // tab is active.
      owner.get().appWindow.openSchemaExplorer(true);
      }
}
