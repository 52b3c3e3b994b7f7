/*
 * Relays a click on its menu item to the array view's copySelection with FieldName.VALUE_AS_TEXT,
 * ignoring the event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyValueAsTextListener extends SelectionAdapter {
  final StaticArrayDocsView view;

  ArrayCopyValueAsTextListener(StaticArrayDocsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copySelection(FieldName.VALUE_AS_TEXT);
  }
}
