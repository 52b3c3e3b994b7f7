/*
 * Relays a click on its menu item to the array view's copyDocumentsToClipboard; the selection
 * event itself is ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyDocumentListener extends SelectionAdapter {
  final StaticArrayDocsView view;

  ArrayCopyDocumentListener(StaticArrayDocsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copyDocumentsToClipboard();
  }
}
