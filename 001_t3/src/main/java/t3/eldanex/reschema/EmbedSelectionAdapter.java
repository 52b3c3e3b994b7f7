package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The embed button forwards to the owning view's embed action.
 */
class EmbedSelectionAdapter extends SelectionAdapter {
  
  EmbedSelectionAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  /**
   * Shares embedField with EmbedFieldListener, so the button and the menu entry behave the same.
   */
  @Override 
  public void widgetSelected(SelectionEvent e) {
    owner.embedField();
  }
  
  final ReschemaView owner;
}
