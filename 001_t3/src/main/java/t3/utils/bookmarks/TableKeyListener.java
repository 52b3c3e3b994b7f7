/*
 * Keyboard handler shared by the results table and the search box: Up and Down move the selection
 * with wrap-around, Enter accepts the current row, and every other key passes through.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;

class TableKeyListener extends KeyAdapter {
  final Table table;
  final QueryEditorWindow owner;

  TableKeyListener(QueryEditorWindow owner, Table table) {
    this.owner = owner;
    this.table = table;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // The key is swallowed by default and released only in the final branch.
    e.doit = false;
    int selected;
    selected = table.getSelectionIndex();
    if (e.keyCode == SWT.ARROW_UP) {
      selected--;
      // With no selection the index is -1, so Up goes to the last row and Down to row 0; in an
      // empty table Up yields -1 and Down 0.
      if (selected < 0) {
        selected = table.getItemCount() - 1;
      }
      table.setSelection(selected);
      owner.selectRow(table);
    } else if (e.keyCode == SWT.ARROW_DOWN) {
      selected++;
      if (selected >= table.getItemCount()) {
        selected = 0;
      }
      table.setSelection(selected);
      owner.selectRow(table);
    } else if (e.keyCode == SWT.CR
        || e.keyCode == SWT.KEYPAD_CR) {

      owner.selectRow(table);
      owner.presenter.acceptSelection();
    } else {
      e.doit = true;
    }
  }
}
