/*
 * Vetoes closing the help popup and hides it instead, so the shell and its widgets are kept.
 */
package t3.utils.m.console;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class PopupCloseListener extends ShellAdapter {
  @Override
  public void shellClosed(ShellEvent e) {
    HelpPopup.popupShell.setVisible(false);
    e.doit = false;
  }
}
