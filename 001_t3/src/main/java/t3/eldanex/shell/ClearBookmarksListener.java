/*
 * Clears all bookmarks once the user confirms the dialog; declining leaves them untouched.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtHelper;

class ClearBookmarksListener extends SelectionAdapter {
  final BookmarkMenuListener parent;

  ClearBookmarksListener(BookmarkMenuListener parent) {
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (MessageDialogs.confirm(parent.view.getShell(),
        "Confirmation",
        "Are you sure you would like to clear bookmarks?")) {
      // Clearing runs later on the display thread, and the icon update follows it so the icon
      // reflects the emptied list.
      SwtHelper.asyncExecOnDisplay(SwtHelper.getDisplay(), () -> {

        IntelliShellComposite.bookmarks.clearItems();

        IntelliShellComposite view = parent.view;
        SwtHelper.runSyncOnDefaultDisplay(() -> view.updateBookmarkIcon());
      });
    }
  }
}
