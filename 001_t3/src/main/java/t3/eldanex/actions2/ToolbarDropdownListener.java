/*
 * Handles a drop-down tool item. Clicking its arrow pops a menu up below the item, while clicking
 * the item's body opens the editor's history.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ToolbarDropdownListener extends SelectionAdapter {
  final SqlTabPanel editor;

  final ToolItem toolItem;
  final Composite container;
  final Composite sidebar;
  final ToolBar toolBar;
  final Menu dropMenu;

  ToolbarDropdownListener(SqlTabPanel dataflowQueryEditor, final ToolItem toolItem,
      final Composite container, final Composite sidebar, final ToolBar toolBar,
      final Menu dropMenu) {
    editor = dataflowQueryEditor;
    this.toolItem = toolItem;
    this.container = container;
    this.sidebar = sidebar;
    this.toolBar = toolBar;
    this.dropMenu = dropMenu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // SWT sets detail to ARROW only when the drop-down arrow part of the item is clicked.
    if (event.detail == SWT.ARROW) {
      Rectangle rect = toolItem.getBounds();
      Rectangle containerRect = container.getBounds();
      Rectangle sideRect = sidebar.getBounds();
      // The x position is measured back from the right. For example, a container of 800, sidebar
      // of 200, item of 40 and bookmark item of 30 gives 800 - 200 - 40 - 30 = 530.
      int width = containerRect.width - sideRect.width;
      // The y value is the item's bottom edge, so the menu opens just below it.
      Point pt = new Point(width - rect.width - editor.bookmarkItem.getBounds().width, rect.y + rect.height);
      // Converts from toolbar coordinates to display coordinates, which Menu.setLocation expects.
      pt = toolBar.toDisplay(pt);
      dropMenu.setLocation(pt.x, pt.y);
      dropMenu.setVisible(true);
    } else {
      editor.openHistory();
    }
  }
}
