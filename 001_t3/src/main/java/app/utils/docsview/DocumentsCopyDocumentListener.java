/*
 * Menu handler that asks the static documents view to copy documents to the clipboard, making the
 * same call as Copy Selected Documents.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Copy Document": copies the selected document as JSON.
 */
class DocumentsCopyDocumentListener extends SelectionAdapter {
  final StaticDocumentsView view;

  DocumentsCopyDocumentListener(StaticDocumentsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copyDocumentsToClipboard();
  }
}
