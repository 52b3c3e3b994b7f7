package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item exports the tree selection or the active tab.
 */
class ExportSelectionListener extends SelectionAdapter {

   final AppWindow owner;

   ExportSelectionListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Acts on the window directly, with no tree view lookup.
      owner.exportActiveTab();
      }
}
