package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection edits the validator of the selected collection through the connections tree.
 */
class ValidatorListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   ValidatorListener(MainMenuBuilder menu) {
      // The tree view is looked up at each selection, so the listener always follows the window's
      // current tree view.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.openValidatorForSelection();
      }
}
