package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortDownListener extends SelectionAdapter {
  final QueryEditor owner;

  SortDownListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.setSortText("{_id: -1}");
    owner.loadPage(owner.pageSize, 0);
  }
}
