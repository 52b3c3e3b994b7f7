package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseListener extends SelectionAdapter {
  final QueryEditor owner;

  CollapseListener(QueryEditor owner) {
    this.owner = owner;
  }

  /**
   * Shows or hides the projection, sort, skip and limit options.
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // This flips the owner's current flag, so each click alternates between showing and hiding the
    // options.
    owner.setShowQuery(!owner.showQuery);
  }
}
