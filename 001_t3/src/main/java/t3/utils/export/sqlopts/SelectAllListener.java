package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button press ticks every field through the owner's selectAllFields(true).
 */
class SelectAllListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   SelectAllListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.selectAllFields(true);
   }

}
