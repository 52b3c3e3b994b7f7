/*
 * Each time the menu opens, the item's label is rewritten from the controller's creatingView flag.
 * The result is "Create this view" or "Update this view".
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.AcceleratorMenuItem;

class MenuTextUpdater extends MenuAdapter {
   final AcceleratorMenuItem menuItem;
   final AggregationComposite controller;

   MenuTextUpdater(AggregationComposite controller, AcceleratorMenuItem menuItem) {
      this.controller = controller;
      this.menuItem = menuItem;
   }

   @Override
   public void menuShown(MenuEvent ev) {
      this.menuItem.setText((this.controller.creatingView ? "Create" : "Update") + " this view");
   }
}
