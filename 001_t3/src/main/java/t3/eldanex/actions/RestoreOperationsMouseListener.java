/*
 * Restores the owning AppWindow's operations area on a double-click over the attached control, and
 * ignores single clicks.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RestoreOperationsMouseListener extends MouseAdapter {
  private final AppWindow owner;

  RestoreOperationsMouseListener(AppWindow owner) {
    this.owner = owner;
  }

  public void mouseDoubleClick(MouseEvent e) {
    owner.restoreOperations();
  }
}
