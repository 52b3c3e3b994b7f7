/*
 * Passes a selection on its widget straight to the owning view's duplicate action, without looking
 * at the event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateSelectionAdapter extends SelectionAdapter {
  
  DuplicateSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.duplicate();
  }
  
  final ReschemaView owner;
}
