/*
 * Inserts the chosen bookmark into the view when its menu item is selected, after returning focus
 * to the active editor, then refreshes the bookmark icon.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.history.HistoryItem;

class BookmarkSelectListener extends SelectionAdapter {
  final HistoryItem bookmark;
  final BookmarkMenuListener parent;

  BookmarkSelectListener(BookmarkMenuListener parent, HistoryItem bookmark) {
    this.parent = parent;
    this.bookmark = bookmark;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    parent.view.getActiveTextEditor().setFocus();
    parent.view.insertItem(bookmark);
    parent.view.updateBookmarkIcon();
  }
}
