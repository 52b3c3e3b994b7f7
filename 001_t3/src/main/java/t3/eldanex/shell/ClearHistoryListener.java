/*
 * Empties the script history after the user confirms, first marking the top-level tab as the focus
 * area.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;

class ClearHistoryListener extends SelectionAdapter {
  final IntelliShellComposite view;

  ClearHistoryListener(IntelliShellComposite view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.focusArea = GuiConstants.TOP_LEVEL_TAB;

    if (MessageDialogs.confirm(view.getShell(),
        "Are you sure?",
        "Do you really want to clear all of your script history?")) {
      // The history is a static field, so this clears it for every view, not only this one.
      IntelliShellComposite.scriptHistory.clearItems();
    }
  }
}
