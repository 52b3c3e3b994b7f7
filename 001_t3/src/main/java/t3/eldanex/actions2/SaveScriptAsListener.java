/*
 * Menu action that asks the current app window to save the owning SQL tab's script under a new
 * name.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class SaveScriptAsListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  SaveScriptAsListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    AppWindow.current().saveScriptAs(owner);
  }
}
