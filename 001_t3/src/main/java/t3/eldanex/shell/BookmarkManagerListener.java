package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the script bookmarks in the history dialog's bookmark mode.
 */
class BookmarkManagerListener extends SelectionAdapter {
  final BookmarkMenuListener parent;

  BookmarkManagerListener(BookmarkMenuListener parent) {
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // The argument false opens the history dialog in bookmark mode.
    parent.view.createHistoryDialog(false).open();
  }
}
