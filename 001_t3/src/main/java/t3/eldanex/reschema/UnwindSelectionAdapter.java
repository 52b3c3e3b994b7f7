package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The unwind button forwards to the owning view's unwind action.
 */
class UnwindSelectionAdapter extends SelectionAdapter {
  
  /**
   * Same effect as UnwindFieldListener: both call unwindField on the view.
   */
  UnwindSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.unwindField();
  }
  
  final ReschemaView owner;
}
