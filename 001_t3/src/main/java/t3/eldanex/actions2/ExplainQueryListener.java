package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Explain tool item: explains the selected statement, or the statement at the cursor.
 */
class ExplainQueryListener extends SelectionAdapter {
  final SqlTabPanel editor;

  ExplainQueryListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  /**
   * Unlike the tab listener, this does not check editor.explaining, so a click starts an explain
   * even while one runs.
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Every selection triggers a new explain, whatever the event detail.
    editor.explainQuery();
  }
}
