/*
 * Maximizes the owning AppWindow's operations area when the attached control is selected, as the
 * double-click listener does.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MaximizeOperationsSelectionListener extends SelectionAdapter {
  private final AppWindow owner;

  MaximizeOperationsSelectionListener(AppWindow owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent event) {
    owner.maximizeOperations();
  }
}
