package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The copy button forwards to the owning view's copy action.
 */
class CopySelectionAdapter extends SelectionAdapter {
  
  CopySelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.copy();
  }
  
  final ReschemaView owner;
}
