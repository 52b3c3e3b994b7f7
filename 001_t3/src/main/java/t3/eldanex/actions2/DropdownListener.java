package t3.eldanex.actions2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.actions.AppWindow;

/**
 * Drop-down tool item: the arrow opens the menu, the button body saves the script.
 */
class DropdownListener extends SelectionAdapter {
  final ToolItem item;
  final ToolBar toolBar;
  final Menu menu;
  final SqlTabPanel owner;

  DropdownListener(SqlTabPanel owner, ToolItem item, ToolBar toolBar, Menu menu) {
    this.owner = owner;
    this.item = item;
    this.toolBar = toolBar;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (e.detail == SWT.ARROW) {
      // Show the drop-down menu right below the tool item
      Rectangle rect = item.getBounds();
      // Bottom-left corner of the item in toolbar coordinates, e.g. bounds at x 40, y 2, height 24
      // give (40, 26).
      Point pt = new Point(rect.x, rect.y + rect.height);
      // Menu locations are in display coordinates, so the point must be converted from the
      // toolbar.
      pt = toolBar.toDisplay(pt);
      menu.setLocation(pt.x, pt.y);
      menu.setVisible(true);
    } else {
      AppWindow.current().saveScriptAsync(owner);
    }
  }
}
