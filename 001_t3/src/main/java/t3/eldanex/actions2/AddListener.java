package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Selecting this closes the owning SQL tab in the current app window.
 */
class AddListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  AddListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    AppWindow.current().closeTab(owner);
  }
}
