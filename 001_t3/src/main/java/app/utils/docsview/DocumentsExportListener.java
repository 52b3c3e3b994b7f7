package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Export Documents": exports the documents of the view.
 */
class DocumentsExportListener extends SelectionAdapter {
  /**
   * Set once at construction; the listener acts only through this view.
   */
  final StaticDocumentsView view;

  DocumentsExportListener(StaticDocumentsView x) {
    view = x;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.export();
  }
}
