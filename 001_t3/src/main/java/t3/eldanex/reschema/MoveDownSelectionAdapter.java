/*
 * Passes a selection on its widget straight to the owning view's moveFieldDown action, without
 * looking at the event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownSelectionAdapter extends SelectionAdapter {
  
  MoveDownSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.moveFieldDown();
  }
  
  final ReschemaView owner;
}
