/*
 * Turns a button selection into a call to the owner's removeCustomField, which removes the
 * selected removable rows.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveItemListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   RemoveItemListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.removeCustomField();
   }

}
