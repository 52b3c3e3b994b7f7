/*
 * On each selection event from the control it is attached to, refreshes the editor's run buttons.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorStateListener extends SelectionAdapter {
  final SqlTabPanel editor;

  EditorStateListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    editor.updateRunButtons();
  }
}
