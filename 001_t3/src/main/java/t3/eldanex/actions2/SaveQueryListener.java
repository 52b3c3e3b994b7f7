package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Selected from the "Save SQL Query" context item; it passes the editor to saveScriptAsync on the
 * current window.
 */
class SaveQueryListener extends SelectionAdapter {
  final EditorContextMenuListener contextMenu;

  SaveQueryListener(EditorContextMenuListener editorContextMenuListener) {
    contextMenu = editorContextMenuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    AppWindow.current().saveScriptAsync(contextMenu.editor);
  }
}
