/*
 * Handles both parts of a drop-down tool item. A click on its arrow pops the given menu up just
 * below the item. A click on the item body opens the owner's history instead.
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

/**
 * A selection listener for the menu drop down tool item.
 */
class DropDownArrowListener extends SelectionAdapter {
  final ToolItem toolItem;
  final ToolBar toolBar;
  final Menu menu;
  final AggregationComposite owner;

  DropDownArrowListener(AggregationComposite owner,
                        ToolItem toolItem, ToolBar toolBar, Menu menu) {
    this.owner = owner;
    this.toolItem = toolItem;
    this.toolBar = toolBar;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // SWT marks a click on the drop-down arrow with detail set to SWT.ARROW; any other detail is
    // treated as a click on the item body.
    if (event.detail == SWT.ARROW) {
      Rectangle b = toolItem.getBounds();
      // Item bounds are relative to the tool bar, so the point under the item's lower-left corner
      // is converted to screen coordinates, which Menu.setLocation expects.
      Point p = new Point(b.x, b.y + b.height);
      p = toolBar.toDisplay(p);
      menu.setLocation(p.x, p.y);
      menu.setVisible(true);
    } else {
      owner.openHistory();
    }
  }
}
