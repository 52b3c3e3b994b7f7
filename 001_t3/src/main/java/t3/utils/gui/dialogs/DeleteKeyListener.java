/*
 * Key listener for the selected-fields list. Delete removes the selected fields and MOD1+A selects
 * every entry; both set doit to false so the widget does not also handle the key.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
  final FieldSelectionDialog dialog;

  DeleteKeyListener(FieldSelectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.keyCode == SWT.DEL) {
      dialog.removeSelectedFields();
      e.doit = false;
    } else if (e.keyCode == 'a' && (e.stateMask & SWT.MOD1) > 0) {
      // Select All
      dialog.selectedList.selectAll();
      e.doit = false;
    }
  }
}
