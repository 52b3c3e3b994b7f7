/*
 * Clears the shared query history only after the user confirms; declining leaves it untouched.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;

class ClearHistoryListener extends SelectionAdapter {
  final QueryEditor owner;

  ClearHistoryListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Set before the dialog, so the tab kind changes even when the user declines.
    owner.tabKind = GuiConstants.TOP_LEVEL_TAB;
    // clear history
    if (MessageDialogs.confirm(owner.getShell(), "Are you sure?",
        "Do you really want to clear all of your query history?")) {
      QueryEditor.queryHistory.clearItems();
    }
  }
}
