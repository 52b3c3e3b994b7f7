/*
 * Menu-item handler for one saved query: when picked, it focuses the owning editor's query box,
 * restores that query into the editor and then refreshes the bookmark icon.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.history.HistoryItem;

class BookmarkItemListener extends SelectionAdapter {
  final HistoryItem bookmark;
  final BookmarkMenuListener parentMenu;

  BookmarkItemListener(BookmarkMenuListener parentMenu, HistoryItem bookmark) {
    this.parentMenu = parentMenu;
    this.bookmark = bookmark;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    parentMenu.owner.queryBox.setFocus();

    // display bookmark
    parentMenu.owner.restoreQuery(bookmark);

    parentMenu.owner.updateBookmarkIcon();
  }
}
