/*
 * Pops the given menu up directly below the tool item on every selection, without checking whether
 * the arrow or the body of the item was clicked.
 */
package t3.eldanex.aggregation;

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
class DropDownSelectionListener extends SelectionAdapter {
  final ToolItem toolItem;
  final ToolBar toolBar;
  final Menu menu;
  final AggregationComposite owner;

  DropDownSelectionListener(AggregationComposite owner,
                            ToolItem toolItem, ToolBar toolBar, Menu menu) {
    this.owner = owner;
    this.toolItem = toolItem;
    this.toolBar = toolBar;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    Rectangle b = toolItem.getBounds();
    // The lower-left corner of the item is in tool bar coordinates, so toDisplay converts it to
    // screen coordinates before the menu, which is placed on screen, is moved there and shown.
    Point p = new Point(b.x, b.y + b.height);
    p = toolBar.toDisplay(p);
    menu.setLocation(p.x, p.y);
    menu.setVisible(true);
  }
}
