/*
 * Mouse handler for the results table: a press syncs the presenter's selection with the table, and
 * a double-click does the same and then accepts it if anything is selected.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Table;

class TableMouseListener extends MouseAdapter {
  final Table table;
  final QueryEditorWindow owner;

  TableMouseListener(QueryEditorWindow owner, Table table) {
    this.owner = owner;
    this.table = table;
  }

  public void mouseDown(MouseEvent e) {
    owner.selectRow(table);
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.selectRow(table);
    if (owner.presenter.getSelected() != null) {
      owner.presenter.acceptSelection();
    }
  }
}
