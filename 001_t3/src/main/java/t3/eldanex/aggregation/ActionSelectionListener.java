package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener for the menu drop down tool item.
 */
class ActionSelectionListener extends SelectionAdapter {
  final AggregationComposite owner;

  ActionSelectionListener(AggregationComposite owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Every selection opens the history, whether or not the event came from the drop-down arrow.
    owner.openHistory();
  }
}
