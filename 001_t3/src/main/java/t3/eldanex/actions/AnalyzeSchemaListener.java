package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection analyzes the schema of the selected item through the connections tree.
 */
class AnalyzeSchemaListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   AnalyzeSchemaListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   AnalyzeSchemaListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openSchemaExplorer();
      }
}
