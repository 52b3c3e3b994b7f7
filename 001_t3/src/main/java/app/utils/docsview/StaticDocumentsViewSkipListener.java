package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Jumps to the start of the page that holds the last cached document.
 */
class StaticDocumentsViewSkipListener extends SelectionAdapter {
  final StaticDocumentsView view;

  StaticDocumentsViewSkipListener(StaticDocumentsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    int len = view.resultsCache.getLastIndex() + 1;
    // Rounds the last index down to a page start, e.g. 45 documents with a page size of 20 gives offset
    // 40.
    int pos = Math.max(0, ((len - 1) / view.pageSize) * view.pageSize);

    view.showPage(pos, view.pageSize);
  }
}
