package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the current query as the default query of the collection.
 */
class SetDefaultQueryListener extends SelectionAdapter {
  final QueryEditor owner;

  SetDefaultQueryListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.saveDefaultQuery();
  }
}
