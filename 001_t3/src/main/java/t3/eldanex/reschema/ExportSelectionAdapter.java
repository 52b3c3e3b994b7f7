package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The export button forwards to the owning view's exportFields.
 */
class ExportSelectionAdapter extends SelectionAdapter {
  
  ExportSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.exportFields();
  };
  
  final ReschemaView owner;
}
