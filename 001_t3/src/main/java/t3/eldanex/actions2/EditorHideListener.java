package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite the name, selecting this control opens the query history.
 */
class EditorHideListener extends SelectionAdapter {
  final SqlTabPanel editor;

  EditorHideListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.openHistory();
  }
}
