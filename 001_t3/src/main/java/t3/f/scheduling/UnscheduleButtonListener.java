/*
 * Forwards a button selection to the tab's unschedule, the same call that the MOD1+U shortcut and
 * the context menu make.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnscheduleButtonListener extends SelectionAdapter {

  final CustomControl tab;

  UnscheduleButtonListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.unschedule();
  }

}
