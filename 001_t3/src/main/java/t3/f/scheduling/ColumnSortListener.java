/*
 * Sorts the task table by the clicked column and updates the column's sort indicator.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;

class ColumnSortListener extends SelectionAdapter {

  final CustomControl tab;
  final TableColumn column;

  ColumnSortListener(CustomControl tab, TableColumn column) {
    this.tab = tab;
    this.column = column;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Clicks with Ctrl held do nothing. The sort is deferred with asyncExec so it runs after this
    // event, and the table is sorted before the indicator is updated.
    if ((e.stateMask & SWT.CTRL) == 0) {
      Display.getCurrent().asyncExec(() -> {
        tab.sortByColumn(column);
        tab.updateSortIndicator(column);
      });
    }
  }


}
