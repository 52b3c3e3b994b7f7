/*
 * Handles the context menu's New Task item by reaching the tab through the ContextMenuListener
 * that built it and calling newTask.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskMenuListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  NewTaskMenuListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.newTask();
  }

}
