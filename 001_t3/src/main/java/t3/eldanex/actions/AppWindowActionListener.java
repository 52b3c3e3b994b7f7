/*
 * Handles a selection by asking the window it was built with to open the Server3T tab through
 * openServer3TTab.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowActionListener extends SelectionAdapter {
  final AppWindow window;

  AppWindowActionListener(AppWindow window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    window.openServer3TTab();
  }
}
