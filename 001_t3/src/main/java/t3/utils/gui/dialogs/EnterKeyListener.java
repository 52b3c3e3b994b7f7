/*
 * Key listener for the available-fields list. Return or keypad Enter accepts the selection, and
 * MOD1+A selects every entry; only the select-all case sets doit to false.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
  final FieldSelectionDialog dialog;

  EnterKeyListener(FieldSelectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
      dialog.acceptSelection();
    } else if (e.keyCode == 'a' && (e.stateMask & SWT.MOD1) > 0) {
      // Select All
      dialog.availableList.selectAll();
      e.doit = false;
    }
  }
}
