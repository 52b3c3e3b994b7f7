/*
 * Passes a selection on its widget straight to the owning view's refreshTargets action, without
 * looking at the event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
  
  RefreshSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.refreshTargets();
  }
  
  final ReschemaView owner;
}
