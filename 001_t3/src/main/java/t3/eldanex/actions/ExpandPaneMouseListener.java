/*
 * Switches the owning AppWindow to its expanded pane on a mouse press over the attached control.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExpandPaneMouseListener extends MouseAdapter {
  private final AppWindow owner;

  ExpandPaneMouseListener(AppWindow owner) {
    this.owner = owner;
  }

  public void mouseDown(MouseEvent e) {
    owner.showExpandedPane();
  }
}
