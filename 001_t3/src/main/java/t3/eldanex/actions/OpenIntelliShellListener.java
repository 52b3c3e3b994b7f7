package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens IntelliShell for the current selection.
 */
class OpenIntelliShellListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   OpenIntelliShellListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.openIntelliShellForSelection();
      }

}
