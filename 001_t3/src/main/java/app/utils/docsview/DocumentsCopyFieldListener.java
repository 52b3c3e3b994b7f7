/*
 * Relays a click on its menu item to the documents view's copySelection with FieldName.FIELD,
 * ignoring the event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopyFieldListener extends SelectionAdapter {
  final StaticDocumentsView view;

  DocumentsCopyFieldListener(StaticDocumentsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copySelection(FieldName.FIELD);
  }
}
