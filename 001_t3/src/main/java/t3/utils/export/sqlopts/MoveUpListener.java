/*
 * Turns a button selection into a call to the owner's moveFieldUp, which shifts the selected rows
 * one place higher.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   MoveUpListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.moveFieldUp();
   }

}
