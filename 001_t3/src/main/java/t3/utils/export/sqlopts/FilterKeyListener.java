/*
 * Keyboard handler for the filter input: Ctrl or Command plus F moves focus to the field table,
 * and Escape clears the filter.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FilterKeyListener extends KeyAdapter {
   
   final AbstractFieldPicker owner;
   
   FilterKeyListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void keyPressed(KeyEvent e) {
      // SWT.MOD1 is Ctrl on most platforms and Command on macOS; doit = false stops the key press
      // from also reaching the widget.
      if ((e.keyCode == 'f') && ((e.stateMask & SWT.MOD1) > 0)) {
         e.doit = false;
         owner.fieldTable.getTable().setFocus();
      } else if (e.keyCode == SWT.ESC) {
         owner.clearFilter();
      }
   }
}
