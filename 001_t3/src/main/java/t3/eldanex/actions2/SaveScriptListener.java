package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Save menu item of the SQL tab: saves the owning tab's script through the app window.
 */
class SaveScriptListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  SaveScriptListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Calls saveScriptAsync rather than saveScriptAs, on the window current at selection time.
    AppWindow.current().saveScriptAsync(owner);
  }
}
