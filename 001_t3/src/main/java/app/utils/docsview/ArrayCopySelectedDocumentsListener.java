/*
 * Relays a click on the Copy Selected Documents item to the array view's copyDocumentsToClipboard;
 * the event is ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopySelectedDocumentsListener extends SelectionAdapter {
  final StaticArrayDocsView view;

  ArrayCopySelectedDocumentsListener(StaticArrayDocsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copyDocumentsToClipboard();
  }
}
