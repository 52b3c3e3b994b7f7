/*
 * Handles the context menu's Edit item through the tab held by the ContextMenuListener that built
 * it.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditTaskListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  EditTaskListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.edit();
  }

}
