package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

/**
 * Keeps the presenter's selection in step with the table's selected row.
 */
class TableSelectListener extends
    SelectionAdapter {
  final Table table;
  final QueryEditorWindow owner;

  TableSelectListener(QueryEditorWindow owner, Table table) {
    this.owner = owner;
    this.table = table;
  }

  /**
   * Sent when a selection occurs. For example, when the user selects an item in a list or
   * table, or changes a slider position.
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.selectRow(table);
  }
}
