/*
 * Closes the floating shell as soon as it loses activation, and on Windows also re-activates the
 * parent shell so focus returns there.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;

class ShellDeactivateListener extends
    ShellAdapter {
  final Shell floatingShell;
  final Shell parentShell;

  ShellDeactivateListener(Shell floatingShell, Shell parentShell) {
    this.floatingShell = floatingShell;
    this.parentShell = parentShell;
  }

  public void shellDeactivated(ShellEvent e) {
    floatingShell.close();
    // only for Windows we make the parent shell the currently "active" shell
    if (Platform.isWindows()) {
      parentShell.setActive();
    }
  }
}
