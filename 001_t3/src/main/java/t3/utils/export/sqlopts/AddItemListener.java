/*
 * Turns a button selection into a call to the owner's addCustomField, keeping no state beyond that
 * owner.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddItemListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   AddItemListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.addCustomField();
   }

}
