package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the stored functions of the selected database through the connections tree.
 */
class EditStoredFunctionsListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   EditStoredFunctionsListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Goes through the window, unlike the system variant, which asks the tree view itself.
      owner.get().appWindow.openStoredFunctionsForSelection();
      }
}
