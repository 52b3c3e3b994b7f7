/*
 * Forwards a selection on its widget to the owning view's sort action, without looking at the
 * event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortSelectionAdapter extends SelectionAdapter {
  
  SortSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.sort();
  }
  
  final ReschemaView owner;
}
