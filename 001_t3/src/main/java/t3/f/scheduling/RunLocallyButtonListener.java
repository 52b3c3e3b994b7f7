/*
 * Forwards a button selection to the tab's runLocally, the same call that the F5 key and the
 * context menu make.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunLocallyButtonListener extends SelectionAdapter {

  final CustomControl tab;

  RunLocallyButtonListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.runLocally();
  }

}
