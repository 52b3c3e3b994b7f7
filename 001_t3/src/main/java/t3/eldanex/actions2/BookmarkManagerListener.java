package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the SQL bookmarks in the history dialog's bookmark mode.
 */
class BookmarkManagerListener extends SelectionAdapter {
  final BookmarkMenuListener parent;

  BookmarkManagerListener(BookmarkMenuListener parent) {
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // A new history dialog is made for each selection, through the editor that the parent menu
    // listener holds.
    parent.editor.createHistoryDialog(false).open();
  }
}
