package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The add field button forwards to the owning view's add field dialog.
 */
class AddFieldSelectionAdapter extends SelectionAdapter {
  
  AddFieldSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  /**
   * Same action as AddFieldListener, so the button and the menu behave alike.
   */
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.addTargetField();
  };
  
  final ReschemaView owner;
}
