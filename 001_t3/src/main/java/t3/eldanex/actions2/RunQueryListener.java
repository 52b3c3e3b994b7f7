package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar action that runs the SQL statement at the cursor in the owning SQL tab.
 */
class RunQueryListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  RunQueryListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // The run itself belongs to the SqlTabPanel.
    owner.runQuery();
  }
}
