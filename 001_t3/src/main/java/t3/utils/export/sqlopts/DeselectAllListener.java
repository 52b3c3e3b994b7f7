package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button press unticks every field through the owner's tickAllFields(false).
 */
class DeselectAllListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   DeselectAllListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.tickAllFields(false);
   }

}
