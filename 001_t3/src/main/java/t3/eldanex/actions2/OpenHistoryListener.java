/*
 * Calls the editor's openHistory on selection. ToolbarDropdownListener makes the same call when a
 * tool item is clicked outside its arrow.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this control opens the query history.
 */
class OpenHistoryListener extends SelectionAdapter {
  final SqlTabPanel editor;

  OpenHistoryListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.openHistory();
  }
}
