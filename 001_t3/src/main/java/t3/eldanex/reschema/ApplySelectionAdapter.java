package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The apply button forwards to the owning view's apply action.
 */
class ApplySelectionAdapter extends SelectionAdapter {
  
  ApplySelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.apply();
  }
  
  final ReschemaView owner;
}
