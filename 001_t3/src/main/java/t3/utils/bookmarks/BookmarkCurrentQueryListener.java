package t3.utils.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * Handles the bookmark tool item: the arrow part pops up the bookmarks menu, the main part
 * bookmarks the current query.
 */
class BookmarkCurrentQueryListener extends SelectionAdapter {
  final QueryEditor owner;
  final Menu menu;

  BookmarkCurrentQueryListener(QueryEditor owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // SWT.ARROW is reported only for a click on the drop-down arrow; a click on the button itself
    // bookmarks the current query.
    if (event.detail == SWT.ARROW) {
      Rectangle rect = owner.bookmarkItem.getBounds();
      // The item's bounds are relative to the tool bar, so its bottom-left corner is converted to
      // display coordinates. For example, an item at y=4 with height 22 puts the menu's top at
      // tool bar y 26.
      Point pt = owner.toolBar.toDisplay(new Point(rect.x, rect.y + rect.height));
      menu.setLocation(pt.x, pt.y);
      menu.setVisible(true);
    } else {
      owner.bookmarkCurrentQuery(owner.buildQueryState());
    }
  }
}
