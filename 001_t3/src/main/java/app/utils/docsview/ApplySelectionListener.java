/*
 * Selection listener that forwards every widget selection to the owning StaticDocumentsView's
 * export method and ignores the event's contents.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
  final StaticDocumentsView owner;

  ApplySelectionListener( StaticDocumentsView owner ) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.export();
  }
}
