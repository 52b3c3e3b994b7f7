package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens IntelliShell for the selected item through the connections tree.
 */
class OpenIntelliShellServerListener extends SelectionAdapter {

   /**
    * A supplier fixed to the given tree view, fetched again at each click.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   OpenIntelliShellServerListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Servers share the IntelliShell call for the selection with every other node kind.
      owner.get().openIntelliShellForSelection();
      }
}
