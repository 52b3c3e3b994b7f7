/*
 * Selection listener that asks the owning StaticDocumentsView to copy the current selection to the
 * clipboard, passing FieldName.FIELD.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldSelectionListener extends SelectionAdapter {
  final StaticDocumentsView owner;

  FieldSelectionListener( StaticDocumentsView view) {
    owner = view;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.copySelectionToClipboard( FieldName.FIELD );
  }
}
