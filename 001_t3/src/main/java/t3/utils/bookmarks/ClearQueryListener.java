package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the query, projection, sort, skip and limit fields.
 */
class ClearQueryListener extends SelectionAdapter {
  final QueryEditor owner;

  ClearQueryListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Clearing is left to the owner, which resets every query field together.
    owner.clearQuery();
  }
}
