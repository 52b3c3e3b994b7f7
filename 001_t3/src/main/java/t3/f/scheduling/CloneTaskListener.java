/*
 * Handles the context menu's Clone item by reaching the tab through the ContextMenuListener that
 * built it and calling cloneTask.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloneTaskListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  CloneTaskListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.cloneTask();
  }

}
