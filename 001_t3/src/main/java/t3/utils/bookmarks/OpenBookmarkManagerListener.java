/*
 * Reaches the bookmark manager through the owner of the parent BookmarkMenuListener, so this
 * handler holds only that menu listener and no editor of its own.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the bookmark manager from the bookmarks menu.
 */
class OpenBookmarkManagerListener extends SelectionAdapter {
  final BookmarkMenuListener parentMenu;

  OpenBookmarkManagerListener(BookmarkMenuListener parentMenu) {
    this.parentMenu = parentMenu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    parentMenu.owner.openBookmarkManager();
  }
}
