package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The change source button opens the view's source field chooser for the selected target field.
 */
class ChangeSourceAdapter extends SelectionAdapter {
  
  ChangeSourceAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  /**
   * Same action as ChangeSourceFieldListener, which serves the menu; event details are ignored.
   */
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.changeSourceField();
  };
  
  final ReschemaView owner;
}
