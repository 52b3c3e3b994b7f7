/*
 * Handles the context menu's Run locally item by reaching the tab through the ContextMenuListener
 * that built it and calling runLocally.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunLocallyMenuListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  RunLocallyMenuListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.runLocally();
  }

}
