/*
 * Runs the owning ItemMenuEntry's action each time its menu item is selected; the event is not
 * used.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {

   final ItemMenuEntry item;

   ItemSelectionListener(ItemMenuEntry item) {
      this.item = item;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      item.action.run();
      }

}
