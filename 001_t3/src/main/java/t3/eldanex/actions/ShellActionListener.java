/*
 * Asks the application window to show its dialog, parented to the shell of the menu builder's
 * session, each time the menu item is selected.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellActionListener extends SelectionAdapter {
  final MainMenuBuilder parent;

  ShellActionListener(MainMenuBuilder parent) {
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    parent.appWindow.showDialog(parent.session.getShell());
  }
}
