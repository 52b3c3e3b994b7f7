/*
 * Forwards a selection on its widget to the owning view's paste action, without looking at the
 * event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteSelectionAdapter extends SelectionAdapter {
  
  PasteSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.paste();
  }
  
  final ReschemaView owner;
}
