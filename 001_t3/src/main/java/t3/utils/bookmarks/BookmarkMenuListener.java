/*
 * Rebuilds the bookmarks drop-down from scratch each time it is shown, reading the shared static
 * bookmark store. It adds a manager entry, then one entry per Bookmark in sorted order, each wired
 * to a BookmarkItemListener that keeps this listener as its parent, and finally a clear-all entry
 * when the store has items.
 */
package t3.utils.bookmarks;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.history.HistoryItem;
import app.utils.gui.GuiConstants;

class BookmarkMenuListener extends MenuAdapter {
  final Menu menu;
  final QueryEditor owner;

  BookmarkMenuListener(QueryEditor owner, Menu mainMenu) {
    this.owner = owner;
    this.menu = mainMenu;
  }

  @Override
  public void menuShown(MenuEvent event) {
    owner.tabKind = GuiConstants.TOP_LEVEL_TAB;

    // remove menu items
    for (MenuItem menuItem2 : menu.getItems()) {
      menuItem2.dispose();
    }

    MenuItem mi = new MenuItem(menu, SWT.NONE);
    mi.setText("&Bookmark Manager...");
    mi.addSelectionListener(new OpenBookmarkManagerListener(this));

    if (!QueryEditor.bookmarks.isEmpty()) {
      new MenuItem(menu, SWT.SEPARATOR);
    }

    // load all saved queries
    List<HistoryItem> savedQueries = QueryEditor.bookmarks.getSortedItems();

    // create menu items for saved queries
    savedQueries.forEach(v -> {
      if (v instanceof Bookmark) {
        MenuItem mi2 = new MenuItem(menu, SWT.NONE);
        mi2.setText(v.getName());
        mi2.addSelectionListener(new BookmarkItemListener(this, v));
      }
    });

    // The count exceeds one exactly when the separator above was added, that is whenever the store
    // is non-empty, even if none of its items is a Bookmark.
    if (menu.getItemCount() > 1) {
      new MenuItem(menu, SWT.SEPARATOR);
      MenuItem mi2 = new MenuItem(menu, SWT.NONE);
      mi2.setText("Clear all bookmarks");
      mi2.addSelectionListener(new ClearBookmarksListener(this));
    }
  }
}
