/*
 * Handles a drop-down tool item: pressing its arrow opens the attached menu just below the item,
 * and pressing the item itself shows the script history.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropdownToolItemListener extends SelectionAdapter {
  final ToolItem item;
  final ToolBar toolBar;
  final Menu menu;
  final IntelliShellComposite view;

  DropdownToolItemListener(
      IntelliShellComposite view,
      ToolItem item,
      ToolBar bar,
      Menu menu) {
    this.view = view;
    this.item = item;
    this.toolBar = bar;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (event.detail == SWT.ARROW) {
      Rectangle bounds = item.getBounds();
      // This is the bottom-left corner of the item in toolbar coordinates, converted to screen
      // coordinates for the menu; e.g. bounds x=40, y=2, height=24 give (40, 26).
      Point point = new Point(bounds.x, bounds.y + bounds.height);
      Point displayPoint = toolBar.toDisplay(point);
      menu.setLocation(displayPoint.x, displayPoint.y);
      menu.setVisible(true);
    } else {
      view.showHistory();
    }
  }
}
