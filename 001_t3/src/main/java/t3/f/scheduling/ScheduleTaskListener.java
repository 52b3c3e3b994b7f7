/*
 * Handles the context menu's Schedule item by reaching the tab through the ContextMenuListener
 * that built it and calling schedule.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScheduleTaskListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  ScheduleTaskListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.schedule();
  }

}
