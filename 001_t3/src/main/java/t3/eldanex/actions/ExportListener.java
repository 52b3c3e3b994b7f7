package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection exports the tree selection or the active tab.
 */
class ExportListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   ExportListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.appWindow.exportActiveTab();
      }
}
