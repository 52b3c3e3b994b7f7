/*
 * Switches the owning AppWindow to its collapsed pane when the attached control is selected, and
 * holds only the window reference.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapsePaneSelectionListener extends SelectionAdapter {
  private final AppWindow owner;

  CollapsePaneSelectionListener(AppWindow owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent event) {
    owner.showCollapsedPane();
  }
}
