/*
 * Menu handler that passes FieldName.FIELD to the static documents view's copySelection, so the
 * selected items are copied on each menu selection.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Copy Selected Items": copies the selected items.
 */
class DocumentsCopySelectedItemsListener extends SelectionAdapter {
  final StaticDocumentsView view;

  DocumentsCopySelectedItemsListener(StaticDocumentsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copySelection(FieldName.FIELD);
  }
}
