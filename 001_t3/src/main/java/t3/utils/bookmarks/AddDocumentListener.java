/*
 * On selection, tells the owning query editor to prepare its action and then opens its insert
 * dialog.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddDocumentListener extends SelectionAdapter {
  final QueryEditor owner;

  AddDocumentListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.prepareAction();
    owner.openInsertDialog();
  }
}
