package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The move to parent button forwards to the owning view's moveFieldToParent action.
 */
class MoveToParentAdapter extends SelectionAdapter {
  
  MoveToParentAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  /**
   * Same action as MoveToParentListener; both call moveFieldToParent and ignore the event.
   */
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.moveFieldToParent();
  }
  
  final ReschemaView owner;
}
