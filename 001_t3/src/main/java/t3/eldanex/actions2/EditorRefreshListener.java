package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-runs the editor's explain action when the attached control is selected.
 */
class EditorRefreshListener extends SelectionAdapter {
  final SqlTabPanel editor;

  EditorRefreshListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Every selection triggers a new explain, whatever the event detail.
    editor.explainQuery();
  }
}
