/*
 * Relays a click on the Export Documents item to the array view's export, which opens the export
 * wizard.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayExportDocumentsListener extends SelectionAdapter {
  final StaticArrayDocsView view;

  ArrayExportDocumentsListener(StaticArrayDocsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.export();
  }
}
