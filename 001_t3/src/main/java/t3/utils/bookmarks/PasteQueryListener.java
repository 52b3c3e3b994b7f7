/*
 * Selection handler that passes pasting a query to the owning QueryEditor's pasteQuery and keeps
 * no state besides the owner.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteQueryListener extends SelectionAdapter {
  final QueryEditor owner;

  PasteQueryListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.pasteQuery();
  }
}
