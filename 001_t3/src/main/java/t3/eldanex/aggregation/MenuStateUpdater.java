/*
 * Each time the menu opens, the two given items are enabled or disabled depending on whether the
 * controller has a selected stage.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.AcceleratorMenuItem;

class MenuStateUpdater extends MenuAdapter {
   final AcceleratorMenuItem firstItem;
   final AcceleratorMenuItem secondItem;
   final AggregationComposite controller;

   MenuStateUpdater(AggregationComposite controller, AcceleratorMenuItem firstItem, AcceleratorMenuItem secondItem) {
      this.controller = controller;
      this.firstItem = firstItem;
      this.secondItem = secondItem;
   }

   @Override
   public void menuShown(MenuEvent e) {
      // Read on every menu show rather than cached, so both items follow the current selection.
      Stage entry = this.controller.getSelectedStage();
      this.firstItem.setEnabled(entry != null);
      this.secondItem.setEnabled(entry != null);
   }
}
