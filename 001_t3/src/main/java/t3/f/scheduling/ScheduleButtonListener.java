/*
 * Forwards a button selection to the tab's schedule, the same call that the MOD1+S shortcut and
 * the context menu make.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScheduleButtonListener extends SelectionAdapter {

  final CustomControl tab;

  ScheduleButtonListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.schedule();
  }

}
