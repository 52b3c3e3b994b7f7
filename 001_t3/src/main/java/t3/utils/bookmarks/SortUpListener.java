package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortUpListener extends SelectionAdapter {
  final QueryEditor owner;

  SortUpListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.setSortText("{_id: 1}");
    owner.loadPage(owner.pageSize, 0);
  }
}
