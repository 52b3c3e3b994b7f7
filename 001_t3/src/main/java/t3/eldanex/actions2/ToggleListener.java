package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar action that toggles the owning SQL tab.
 */
class ToggleListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  ToggleListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // The toggle itself belongs to the SqlTabPanel.
    owner.toggle();
  }
}
