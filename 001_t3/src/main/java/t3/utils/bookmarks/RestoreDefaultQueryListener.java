package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the default query of the collection back into the query fields.
 */
class RestoreDefaultQueryListener extends SelectionAdapter {
  final QueryEditor owner;

  RestoreDefaultQueryListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // The owner supplies the collection's default and writes it into every query field.
    owner.restoreDefaultQuery();
  }
}
