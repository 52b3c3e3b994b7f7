/*
 * Passes a selection on its widget straight to the owning view's collapseAll action, without
 * looking at the event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSelectionAdapter extends SelectionAdapter {
  
  CollapseSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.collapseAll();
  };
  
  final ReschemaView owner;
}
