/*
 * Handles the bookmark drop-down tool item. A click on the arrow opens the bookmark menu directly
 * below the item. Any other click executes a bookmark through the current application window.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.actions.AppWindow;

class DropdownSelectListener extends SelectionAdapter {
    final ToolItem item;
    final ToolBar toolBar;
    final Menu menu;
    final AggregationComposite controller;

    DropdownSelectListener(AggregationComposite controller, ToolItem item, ToolBar toolBar, Menu menu) {
        this.controller = controller;
        this.item = item;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Arrow part of the drop-down item: show the menu below the item
        if (event.detail == SWT.ARROW) {
            Rectangle rect = this.item.getBounds();
            // This is the item's bottom-left corner in tool bar coordinates. For example, bounds
            // x=40, y=2, height=24 give (40, 26), which toDisplay then converts to screen
            // coordinates for the menu.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = this.toolBar.toDisplay(pt);
            this.menu.setLocation(pt.x, pt.y);
            this.menu.setVisible(true);
        } else {
            AppWindow.current().executeBookmark(this.controller);
        }

    }
}
