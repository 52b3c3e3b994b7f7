package t3.utils;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.widgets.SwtHelper;

/**
 * Refresh the tree when a subtree is opened or closed, to show/hide the
 * stage specification correctly.
 *
 */
class TreeRefresher extends TreeAdapter {

    final OperatorTreePanel panel;

    TreeRefresher(OperatorTreePanel panel){
        this.panel = panel;
    }

    /**
     * The update is deferred until after the event, so the expanded state has changed by the time
     * the label is read.
     */
    @Override public void treeCollapsed(final TreeEvent event) {
        // Skipped if the item is disposed before the deferred update runs.
        SwtHelper.asyncExecIfAlive(event.item,
                () -> {
                    panel.treeViewer.update(event.item.getData(), null);
                });
    }

    @Override public void treeExpanded(final TreeEvent event){
        SwtHelper.asyncExecIfAlive(event.item,
                () -> {
                    panel.treeViewer.update(event.item.getData(), null);
                });
    }
}
