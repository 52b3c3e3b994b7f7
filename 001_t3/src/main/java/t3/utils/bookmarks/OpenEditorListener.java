/*
 * Selection handler that opens the owning editor's query history whenever its widget is selected.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenEditorListener extends SelectionAdapter {
  final QueryEditor owner;

  OpenEditorListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.openHistory();
  }
}
