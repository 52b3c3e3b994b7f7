/*
 * Opens an IntelliShell for the tree view's selection; the view comes from a supplier, either a
 * fixed view or the app window's getTreeView looked up at each selection.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenIntelliShellListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   OpenIntelliShellListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   OpenIntelliShellListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().openIntelliShellForSelection();
      }

}
