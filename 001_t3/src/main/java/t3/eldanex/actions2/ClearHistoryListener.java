/*
 * Asks the user to confirm and, only on yes, empties the static query history held by SqlTabPanel.
 * The editor's focus target is set to the top-level tab before the dialog opens.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;

class ClearHistoryListener extends SelectionAdapter {
  final SqlTabPanel editor;

  ClearHistoryListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    this.editor.focusTarget = GuiConstants.TOP_LEVEL_TAB;
    boolean ok = MessageDialogs.confirm(this.editor.getShell(), "Are you sure?", "Do you really want to clear all of your SQL query history?");
    if (ok) SqlTabPanel.queryHistory.clearItems();
  }
}
