/*
 * Forwards the context menu's run command to editor.runQuery. The item's label decides nothing
 * here, since the selection and cursor cases call the same method.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
  final EditorContextMenuListener contextMenu;

  RunSelectionListener(EditorContextMenuListener editorContextMenuListener) {
    contextMenu = editorContextMenuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    contextMenu.editor.runQuery();
  }
}
