/*
 * Loads results only when the selected tab item is the editor's results tab, so switching to any
 * other tab loads nothing.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResultsTabSelectListener extends SelectionAdapter {
  final SqlTabPanel editor;

  ResultsTabSelectListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (e.item ==editor.resultsTab) {
      editor.loadResults();
    }
  }
}
