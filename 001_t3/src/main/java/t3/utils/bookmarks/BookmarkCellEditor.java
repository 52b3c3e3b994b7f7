/*
 * Lets a table cell edit a bookmark's name in place: only Bookmark rows are editable,
 * non-bookmarks read as an empty string, and a committed edit renames the bookmark, saves the
 * store and refreshes that row.
 */
package t3.utils.bookmarks;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextCellEditingSupport;

public class BookmarkCellEditor extends TextCellEditingSupport {
  /**
   * Static, so constructing another editor replaces the store used by every instance.
   */
  private static BookmarkStore bookmarkStore;

  BookmarkCellEditor(TableViewer viewer, BookmarkStore bookmarkStore) {
    super(viewer);
    BookmarkCellEditor.bookmarkStore = bookmarkStore;
  }

  @Override
  protected boolean canEdit(Object element) {
    return isBookmark(element);
  }

  protected Object getValue(Object element) {
    if (!isBookmark(element)) {
      return "";
    }

    Bookmark bookmark = (Bookmark) element;
    return bookmark.getName();
  }

  protected void setValue(Object element, Object userInputValue) {
    if (!isBookmark(element)) {
      return;
    }

    ((Bookmark) element).setName(String.valueOf(userInputValue));

    bookmarkStore.saveItems();

    getViewer().update(element, null);
  }

  private boolean isBookmark(Object element) {
    return element instanceof Bookmark;
  }

}
