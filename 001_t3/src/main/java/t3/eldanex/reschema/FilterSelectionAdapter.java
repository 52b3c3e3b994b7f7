package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The filter button forwards to the owning view's filter action.
 */
class FilterSelectionAdapter extends SelectionAdapter {
  
  FilterSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.filter();
  }
  
  final ReschemaView owner;
}
