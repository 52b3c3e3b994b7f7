/*
 * Menu action that hands the editor held by its EditorContextMenuListener owner to the current app
 * window's save-as when selected.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class SaveQueryAsListener extends SelectionAdapter {
  final EditorContextMenuListener owner;
  
  SaveQueryAsListener(EditorContextMenuListener owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    AppWindow.current().saveScriptAs(owner.editor);
  }
}
