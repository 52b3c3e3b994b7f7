/*
 * Switches the owning AppWindow to its expanded pane when the attached control is selected, just
 * as the mouse-press listener does.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandPaneSelectionListener extends SelectionAdapter {
  private final AppWindow owner;

  ExpandPaneSelectionListener(AppWindow owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent event) {
    owner.showExpandedPane();
  }
}
