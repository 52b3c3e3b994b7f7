/*
 * Passes the index picked in a row's combo box to the join editor as that row's value; the row and
 * combo are fixed when the listener is built.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueComboListener extends SelectionAdapter
{
  final Object row;
  final CCombo combo;
  final JoinEditor editor;

  ValueComboListener(JoinEditor editor, Object row, CCombo combo)
  {
    this.editor = editor;
    this.row = row;
    this.combo = combo;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // SWT returns -1 when nothing is selected, and that value reaches the editor unchanged.
    editor.setValue(row, combo.getSelectionIndex());
  }
}
