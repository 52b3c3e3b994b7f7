package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Selected from the "Open SQL Query" context item; it passes the editor to the current window's
 * openScript.
 */
class OpenQueryListener extends SelectionAdapter {
  final EditorContextMenuListener contextMenu;

  OpenQueryListener(EditorContextMenuListener editorContextMenuListener) {
    contextMenu = editorContextMenuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    AppWindow.current().openScript(contextMenu.editor);
  }
}
