package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the query again for the current page.
 */
class RefreshPageListener extends SelectionAdapter {
  final QueryEditor owner;

  RefreshPageListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // The page offset and size stay as they are; only the query runs again.
    owner.refreshPage();
  }
}
