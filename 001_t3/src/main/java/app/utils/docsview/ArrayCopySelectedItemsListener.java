/*
 * Relays a click on the Copy Selected Items item to the array view's copySelection with
 * FieldName.FIELD; the event is ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopySelectedItemsListener extends SelectionAdapter {
  final StaticArrayDocsView view;

  ArrayCopySelectedItemsListener(StaticArrayDocsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copySelection(FieldName.FIELD);
  }
}
