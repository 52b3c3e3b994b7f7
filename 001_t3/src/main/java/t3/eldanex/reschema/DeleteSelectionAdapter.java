package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The delete button forwards to the owning view's delete action for target fields.
 */
class DeleteSelectionAdapter extends SelectionAdapter {
  
  DeleteSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.deleteTargetFields();
  }
  
  final ReschemaView owner;
}
