package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection shows the properties of the selected index through the connections tree.
 */
class ShowIndexPropertiesListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   ShowIndexPropertiesListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The properties are opened by the tree view's window, which works out the selected index
      // itself.
      owner.get().appWindow.openSelectedIndexProperties();
      }
}
