package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the remove dialog of the owner's results.
 */
class ResetPanelListener extends SelectionAdapter {
  final QueryEditor owner;

  ResetPanelListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.prepareAction();

    owner.openRemoveDialog(false);
  }
}
