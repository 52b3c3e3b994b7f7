package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection calls perform on the owning view, which runs its query again.
 */
class RefreshViewListener extends SelectionAdapter {
  final DocsViewPanel owner;

  RefreshViewListener( DocsViewPanel owner ) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.perform();
  }
}
