package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Selecting this requests the schema model for the owning tab from the app window.
 */
class DeleteListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  DeleteListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    AppWindow.current().saveScriptAsync(owner);
  }
}
