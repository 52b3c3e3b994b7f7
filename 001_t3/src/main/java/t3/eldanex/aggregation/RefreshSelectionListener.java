package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar refresh button handler; does the same null-checked run as perform().
 */
class RefreshSelectionListener extends SelectionAdapter {
    final RefreshablePipelineView owner;

    RefreshSelectionListener(RefreshablePipelineView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.refreshAction != null) {
            owner.refreshAction.run();
        }
    }
}
