/*
 * Forwards a selection on its widget to the owning view's field type change, without looking at
 * the event.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeTypeAdapter extends SelectionAdapter {
  
  ChangeTypeAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.changeFieldType();
  };
  
  final ReschemaView owner;
}
