package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restores the owner's default query first, then resets the panel, so the reset shows that default
 * query.
 */
class ResetPanelListener extends SelectionAdapter {
  final QueryEditor owner;

  ResetPanelListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // default query
    owner.loadDefaultQuery();

    // reset
    owner.resetPanel(false);
  }
}
