/*
 * Passes a selection on its widget straight to the owning view's importFields action, without
 * looking at the event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionAdapter extends SelectionAdapter {
  
  ImportSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.importFields();
  };
  
  final ReschemaView owner;
}
