/*
 * Handles the context menu's Unschedule item, which is enabled only when a selected task has a
 * schedule, by calling the tab's unschedule.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnscheduleTaskListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  UnscheduleTaskListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.unschedule();
  }

}
