package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The rename button forwards to the owning view's target field editor.
 */
class RenameSelectionAdapter extends SelectionAdapter {
  
  RenameSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.editTargetField();
  }
  
  final ReschemaView owner;
}
