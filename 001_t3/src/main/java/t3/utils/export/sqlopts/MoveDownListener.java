/*
 * Turns a button selection into a call to the owner's moveFieldDown, which shifts the selected
 * rows one place lower.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   MoveDownListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.moveFieldDown();
   }

}
