package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Loads the results of the owning SQL tab when its results folder changes tab.
 */
class LoadResultsListener extends SelectionAdapter {
  final SqlTabPanel owner;
  
  LoadResultsListener(SqlTabPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Runs on every tab change, whatever tab is now selected. ResultsTabSelectListener is the
    // variant that checks the tab.
    owner.loadResults();
  }
}
