/*
 * Handles the context menu's remote-run item, which is added only when runOnServerEnabled is set,
 * by calling the tab's runOnServer.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnServerMenuListener extends SelectionAdapter {

  final ContextMenuListener menuListener;

  RunOnServerMenuListener(ContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.tab.runOnServer();
  }

}
