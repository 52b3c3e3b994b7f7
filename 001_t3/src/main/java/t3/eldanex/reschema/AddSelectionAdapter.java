package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The add button opens the view's field editor.
 */
class AddSelectionAdapter extends SelectionAdapter {
  
  AddSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.editField();
  };
  
  final ReschemaView owner;
}
