/*
 * Routes the window's close button to the presenter's close instead of closing the shell directly.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseButtonListener extends SelectionAdapter {
  final QueryEditorWindow owner;

  CloseButtonListener(QueryEditorWindow owner) {
    this.owner = owner;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    owner.presenter.close();
  }
}
