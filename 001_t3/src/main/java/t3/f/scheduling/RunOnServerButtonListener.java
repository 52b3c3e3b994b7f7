/*
 * Forwards a button selection to the tab's runOnServer, which the context menu also calls when
 * remote runs are enabled.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnServerButtonListener extends SelectionAdapter {

  final CustomControl tab;

  RunOnServerButtonListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.runOnServer();
  }

}
