/*
 * Forwards the context menu's explain command to editor.explainQuery, reaching the editor through
 * the EditorContextMenuListener that built the item.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainListener extends SelectionAdapter {
  final EditorContextMenuListener contextMenu;

  ExplainListener(EditorContextMenuListener editorContextMenuListener) {
    contextMenu = editorContextMenuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    contextMenu.editor.explainQuery();
  }
}
