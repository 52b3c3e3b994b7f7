/*
 * Menu handler that asks the static documents view to copy its selected documents to the
 * clipboard, through the same call that Copy Document uses.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Copy Selected Documents": copies the selected documents as JSON.
 */
class DocumentsCopySelectedDocumentsListener extends SelectionAdapter {
  final StaticDocumentsView view;

  DocumentsCopySelectedDocumentsListener(StaticDocumentsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.copyDocumentsToClipboard();
  }
}
