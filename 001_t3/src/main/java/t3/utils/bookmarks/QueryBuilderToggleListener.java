/*
 * Selection handler that flips the editor's queryBuilderShown flag and only then calls
 * updateQueryBuilder, so the update sees the new value.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryBuilderToggleListener extends SelectionAdapter {
  final QueryEditor owner;

  QueryBuilderToggleListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.queryBuilderShown = !owner.queryBuilderShown;
    owner.updateQueryBuilder();
  }
}
