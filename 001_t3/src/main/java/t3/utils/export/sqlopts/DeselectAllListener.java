/*
 * Sends a button press to the owner's tick logic; in FieldSelectionPanel that unticks every item,
 * redraws the table and reports the ticked names to its change listener.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button press unticks every field through the owner's selectAllFields(false).
 */
class DeselectAllListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   DeselectAllListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.selectAllFields(false);
   }

}
