/*
 * Maximizes the owning AppWindow's operations area when the attached control is double-clicked,
 * and does nothing on single clicks.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MaximizeOperationsMouseListener extends MouseAdapter {
  private final AppWindow owner;

  MaximizeOperationsMouseListener(AppWindow owner) {
    this.owner = owner;
  }

  public void mouseDoubleClick(MouseEvent e) {
    owner.maximizeOperations();
  }
}
