/*
 * Relays a click on its menu item to the array view's copySelection with FieldName.VALUE, ignoring
 * the event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyValueListener extends SelectionAdapter {
  final StaticArrayDocsView view;

  ArrayCopyValueListener(StaticArrayDocsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copySelection(FieldName.VALUE);
  }
}
