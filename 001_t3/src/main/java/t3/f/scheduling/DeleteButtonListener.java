/*
 * Forwards a button selection to the tab's delete, the same call that the Delete key and the
 * context menu make.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteButtonListener extends SelectionAdapter {

  final CustomControl tab;

  DeleteButtonListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.delete();
  }

}
