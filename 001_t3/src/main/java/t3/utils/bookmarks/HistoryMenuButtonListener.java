package t3.utils.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * Handles the default query tool item: the arrow part pops up the default query menu, the main part
 * sets the current query as the default.
 */
class HistoryMenuButtonListener extends SelectionAdapter {
  final Menu menu;
  final QueryEditor owner;

  HistoryMenuButtonListener(QueryEditor owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // if this is a drop down button
    if (event.detail == SWT.ARROW) {
      // pop up menu below the button
      Rectangle rect = owner.setDefaultItem.getBounds();
      // Bottom-left corner of the button in toolbar coordinates, converted to display coordinates
      // so the menu opens right below it.
      Point pt = new Point(rect.x, rect.y + rect.height);
      pt = owner.toolBar.toDisplay(pt);
      menu.setLocation(pt.x, pt.y);
      menu.setVisible(true);
    } else {
      owner.saveDefaultQuery();
    }
  }
}
