package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Triggers a refresh of the owning aggregation composite.
 */
class RefreshSelectionListener extends SelectionAdapter {
  final AggregationComposite owner;

  RefreshSelectionListener(AggregationComposite owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Every selection refreshes the owner. The event contents are not read.
    owner.refresh();
  }
}
