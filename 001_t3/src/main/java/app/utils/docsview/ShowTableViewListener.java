package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each widget selection switches the owning view to the table view.
 */
class ShowTableViewListener extends SelectionAdapter {
  final StaticDocumentsView owner;

  ShowTableViewListener( StaticDocumentsView view ) {
    owner = view;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // The event's details are ignored; every selection switches to the table.
    owner.showTableView();
  }
}
