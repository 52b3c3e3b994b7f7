package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The move to parent button forwards to the owning view's flattenField action.
 */
class MoveToParentAdapter extends SelectionAdapter {
  
  MoveToParentAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.flattenField();
  }
  
  final ReschemaView owner;
}
