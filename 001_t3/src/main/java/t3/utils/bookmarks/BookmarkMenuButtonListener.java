package t3.utils.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * Handles the query history tool item: the arrow part pops up the history menu, the main part opens
 * the query history.
 */
class BookmarkMenuButtonListener extends SelectionAdapter {
  final Menu menu;
  final QueryEditor owner;

  BookmarkMenuButtonListener(QueryEditor owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // if this is a drop down button
    if (event.detail == SWT.ARROW) {
      // pop up menu below the button
      Rectangle rect = owner.historyItem.getBounds();
      // The menu is anchored at the button's bottom-left corner, in display coordinates.
      Point pt = new Point(rect.x, rect.y + rect.height);
      pt = owner.toolBar.toDisplay(pt);
      menu.setLocation(pt.x, pt.y);
      menu.setVisible(true);
    } else {
      owner.openHistory();
    }
  }
}
