/*
 * Handles the context menu's Delete item by reaching the tab through the ContextMenuListener that
 * built it and calling delete.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteTaskListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  DeleteTaskListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.delete();
  }

}
