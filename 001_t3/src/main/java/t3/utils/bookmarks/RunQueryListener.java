/*
 * Handles a run tool item with a drop-down arrow: the arrow opens the given menu just below the
 * item, and any other selection runs the query from offset 0.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

class RunQueryListener extends SelectionAdapter {
  final QueryEditor owner;
  final ToolBar toolBar;
  final Menu menu;

  RunQueryListener(QueryEditor owner, ToolBar toolBar, Menu menu) {
    this.owner = owner;
    this.toolBar = toolBar;
    this.menu = menu;
  }

  /**
   * The arrow opens the find/findOne/count menu below the button; the button runs the find.
   */
  @Override
  public void widgetSelected(SelectionEvent event) {
    if (event.detail == SWT.ARROW) {
      Rectangle rect = owner.runItem.getBounds();
      // Item bounds are relative to the tool bar, so the bottom-left corner is converted to
      // display coordinates; bounds (10, 2, 24, 22) give tool bar point (10, 24).
      Point pt = toolBar.toDisplay(new Point(rect.x, rect.y + rect.height));
      menu.setLocation(pt.x, pt.y);
      menu.setVisible(true);
    } else {
      owner.loadPage(owner.pageSize, 0);
    }
  }
}
