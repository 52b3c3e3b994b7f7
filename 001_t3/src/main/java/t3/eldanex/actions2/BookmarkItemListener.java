/*
 * Handles a click on one bookmark entry in the bookmark drop-down by focusing the editor's SQL
 * text, loading the bookmarked history item into the editor and then refreshing the favorite icon.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.history.HistoryItem;

class BookmarkItemListener extends SelectionAdapter {
  final HistoryItem bookmark;
  final BookmarkMenuListener bookmarkMenu;
  
  BookmarkItemListener(final BookmarkMenuListener bookmarkMenu, final HistoryItem bookmark) {
    this.bookmarkMenu = bookmarkMenu;
    this.bookmark = bookmark;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    this.bookmarkMenu.editor.sqlText.setFocus();
    this.bookmarkMenu.editor.loadItemIntoEditor(this.bookmark);
    // Called last so the icon is refreshed against the item that was just loaded.
    this.bookmarkMenu.editor.updateFavoriteIcon();
  }
}
