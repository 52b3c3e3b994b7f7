/*
 * Selection handler that hands copying the query text to the owning QueryEditor's copyQueryText.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {
  final QueryEditor owner;

  CopyQueryListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.copyQueryText();
  }
}
