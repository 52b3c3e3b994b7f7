/*
 * Forwards the context menu's line-comment command to the editor's commentSelection, reaching the
 * editor through the EditorContextMenuListener that created this listener.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommentLineListener extends SelectionAdapter {
  final EditorContextMenuListener contextMenu;

  CommentLineListener(EditorContextMenuListener editorContextMenuListener) {
    contextMenu = editorContextMenuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    contextMenu.editor.commentSelection();
  }
}
