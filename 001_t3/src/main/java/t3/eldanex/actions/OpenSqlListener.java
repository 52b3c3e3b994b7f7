package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens a SQL tab for the item selected in the connections tree.
 */
class OpenSqlListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   OpenSqlListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The tree view is looked up at each click rather than kept from construction.
      owner.appWindow.getTreeView().openSqlTab();
      }
}
