package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar refresh button handler; does the same null-checked run as perform().
 * Made for an aggregation composite, it triggers a refresh of the owning composite.
 */
class RefreshSelectionListener extends SelectionAdapter {
    final RefreshablePipelineView owner;
  final AggregationComposite composite;

    RefreshSelectionListener(RefreshablePipelineView owner) {
        this.owner = owner;
        this.composite = null;
    }

  RefreshSelectionListener(AggregationComposite owner) {
    this.owner = null;
    this.composite = owner;
  }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (composite != null) {
    // Every selection refreshes the owner. The event contents are not read.
    composite.refresh();
            return;
        }
        if (owner.refreshAction != null) {
            owner.refreshAction.run();
        }
    }
}
