package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the aggregation bookmarks in the history dialog's bookmark mode.
 */
class BookmarkManagerListener extends SelectionAdapter {
  final BookmarkMenuShownListener parent;

  BookmarkManagerListener(BookmarkMenuShownListener parent) {
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // A new history dialog is made for each selection, through the controller the parent listener
    // holds.
    parent.controller.createHistoryDialog(false).open();
  }
}
