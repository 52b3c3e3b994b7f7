/*
 * Rebuilds the bookmark drop-down menu each time it opens, so its entries match the current shared
 * bookmark list. It adds a Bookmark Manager item, one item per bookmark and a clear-all item, and
 * each item's listener keeps a reference back here to reach the view.
 */
package t3.eldanex.shell;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.GuiConstants;
import t3.eldanex.history.HistoryItem;

class BookmarkMenuListener extends MenuAdapter {
  final Menu menu;
  final IntelliShellComposite view;

  BookmarkMenuListener(IntelliShellComposite view, Menu menu) {
    this.view = view;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent event) {
    view.focusArea = GuiConstants.TOP_LEVEL_TAB;
    MenuItem[] items = menu.getItems();
    // Old items are disposed first; without this, each opening would append another copy of every
    // entry.
    for (MenuItem item : items) {
      item.dispose();
    }

    MenuItem item = new MenuItem(menu, SWT.NONE);
    item.setText("&Bookmark Manager...");
    item.addSelectionListener(new BookmarkManagerListener(this));

    if (!IntelliShellComposite.bookmarks.getSortedItems().isEmpty()) {
      new MenuItem(menu, SWT.SEPARATOR);
    }

    List list = IntelliShellComposite.bookmarks.getSortedItems();
    Menu bookmarkMenu = menu;
    // Only entries that are HistoryEntry instances get a menu item; any others in the list are
    // skipped.
    list.forEach((Consumer<HistoryItem>) bookmark -> {
      if (bookmark instanceof HistoryEntry) {
        MenuItem bookmarkItem = new MenuItem(bookmarkMenu, SWT.NONE);
        bookmarkItem.setText(bookmark.getName());
        bookmarkItem.addSelectionListener(new BookmarkSelectListener(this, bookmark));
      }
    });

    // The item count exceeds one whenever the separator above was added, so the clear item appears
    // whenever the bookmark list is non-empty.
    if (menu.getItemCount() > 1) {
      new MenuItem(menu, SWT.SEPARATOR);
      MenuItem clearItem = new MenuItem(menu, SWT.NONE);
      clearItem.setText("Clear all bookmarks");
      clearItem.addSelectionListener(new ClearBookmarksListener(this));
    }
  }
}
