/*
 * Selection handler that prepares the owning QueryEditor for an action and then shows its last
 * page of results.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LastPageListener extends SelectionAdapter {
  final QueryEditor owner;

  LastPageListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.prepareAction();
    owner.showLastPage();
  }
}
