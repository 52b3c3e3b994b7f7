package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Selecting this opens a script file into the owning SQL tab.
 */
class OpenScriptListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  OpenScriptListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Uses the window current at selection time, not one captured when the listener was made.
    AppWindow.current().openScript(owner);
  }
}
