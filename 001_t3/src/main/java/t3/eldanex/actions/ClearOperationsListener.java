/*
 * Handles a selection event by clearing the owning AppWindow's task tree view, and keeps no state
 * beyond the window reference.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearOperationsListener extends SelectionAdapter {
  private final AppWindow owner;

  ClearOperationsListener(AppWindow owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent event) {
    owner.taskTreeView.clear();
  }
}
