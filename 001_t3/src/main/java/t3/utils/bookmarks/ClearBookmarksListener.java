/*
 * Asks the user to confirm, then clears the shared bookmark store and refreshes the owner's
 * bookmark icon; declining changes nothing.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtHelper;

class ClearBookmarksListener extends SelectionAdapter {
  final BookmarkMenuListener parentMenu;

  ClearBookmarksListener(BookmarkMenuListener parentMenu) {
    this.parentMenu = parentMenu;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (MessageDialogs.confirm(
        parentMenu.owner.getShell(),
        "Confirmation",
        "Are you sure you would like to clear bookmarks?")) {
      // The clear is queued on the display instead of running inside the menu event, and the icon
      // update runs synchronously after it so it sees the emptied store.
      SwtHelper.asyncExecOnDisplay(SwtHelper.getDisplay(), () -> {
        QueryEditor.bookmarks.clearItems();
        SwtHelper.runSyncOnDefaultDisplay(() -> parentMenu.owner.updateBookmarkIcon());
      });
    }
  }
}
