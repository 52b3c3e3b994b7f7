/*
 * Asks the user to confirm before clearing, and only on a yes empties the history store, which is
 * a static field shared through AggregationComposite; declining leaves the history untouched.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Asks for confirmation and then clears the aggregation history.
 */
class ClearHistoryListener extends SelectionAdapter {
  final AggregationComposite owner;

  ClearHistoryListener(AggregationComposite owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Set before the modal dialog opens, and kept even when the user declines.
    owner.focusMode = GuiConstants.TOP_LEVEL_TAB;
    if (MessageDialogs.confirm(owner.getShell(),
        "Are you sure?",
        "Do you really want to clear all of your aggregation history?")) {
      AggregationComposite.historyStore.clearItems();
    }
  }
}
