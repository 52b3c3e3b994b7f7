/*
 * Forwards a button selection to the tab's cloneTask, the same call that the MOD1+C shortcut and
 * the context menu make.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloneButtonListener extends SelectionAdapter {

  final CustomControl tab;

  CloneButtonListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.cloneTask();
  }

}
