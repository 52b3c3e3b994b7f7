package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The change source button opens the view's source field chooser for the selected target field.
 */
class AddSelectionAdapter extends SelectionAdapter {
  
  AddSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.changeSourceField();
  };
  
  final ReschemaView owner;
}
