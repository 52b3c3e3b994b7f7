/*
 * Clears every bookmark, but only after the user confirms in a dialog on the editor's shell;
 * declining leaves the store untouched.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtHelper;

class ClearBookmarksListener extends SelectionAdapter {
  final BookmarkMenuListener bookmarkMenu;
  
  ClearBookmarksListener(final BookmarkMenuListener bookmarkMenu) {
    this.bookmarkMenu = bookmarkMenu;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    boolean clear = MessageDialogs.confirm(this.bookmarkMenu.editor.getShell(), "Confirmation", "Are you sure you would like to clear bookmarks?");
    if (clear) {
      // Clearing runs asynchronously on the display. The favorite icon is then refreshed by a
      // synchronous run on the default display, so it reflects the emptied store.
      SwtHelper.asyncExecOnDisplay(SwtHelper.getDisplay(), () -> {
        SqlTabPanel.bookmarks.clearItems();
        final SqlTabPanel panel = this.bookmarkMenu.editor;
        SwtHelper.runSyncOnDefaultDisplay(() -> {
          panel.updateFavoriteIcon();
        });
      });
    }
  }
}
