/*
 * Handles the drop-down tool item for adding stages. A click on the arrow pops up the supplied
 * menu under the add-stage item, and any other click appends a stage at the end.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The arrow opens the menu below addStageItem, and the body appends a
 * stage.
 */
class AddStageDropdownAdapter extends SelectionAdapter {
   final ToolBar toolBar;
   final Menu menu;
   final AggregationComposite controller;

   AddStageDropdownAdapter(AggregationComposite controller, ToolBar toolBar, Menu menu) {
      this.controller = controller;
      this.toolBar = toolBar;
      this.menu = menu;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // SWT sets detail to ARROW only when the drop-down arrow part of the item was clicked.
      if (e.detail == SWT.ARROW) {
         Rectangle bounds = this.controller.addStageItem.getBounds();
         // Bottom-left corner of the item, so the menu opens just below it.
         Point pt = new Point(bounds.x, bounds.y + bounds.height);
         // The item bounds are relative to the toolbar, but Menu.setLocation expects display
         // coordinates.
         pt = this.toolBar.toDisplay(pt);
         this.menu.setLocation(pt.x, pt.y);
         this.menu.setVisible(true);
      } else {
         this.controller.addStageAtEnd();
      }

   }
}
