/*
 * Mouse listener that accepts the dialog's current selection on any double click in the control it
 * is attached to.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
  final FieldSelectionDialog dialog;

  DoubleClickListener(FieldSelectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    dialog.acceptSelection();
  }
}
