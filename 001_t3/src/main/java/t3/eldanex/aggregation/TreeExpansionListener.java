/*
 * Refreshes a row's labels after the row is expanded or collapsed, so the specification column can
 * show or hide the stage text.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.widgets.SwtHelper;

class TreeExpansionListener extends TreeAdapter {
    final PipelineFlowView owner;

    TreeExpansionListener(PipelineFlowView owner) {
        this.owner = owner;
    }

    @Override
    public void treeCollapsed(TreeEvent e) {
        // The refresh is queued through asyncExecIfAlive rather than run inside the event. Calling
        // update with null properties reruns the label providers for that element.
        SwtHelper.asyncExecIfAlive(e.item, () -> { owner.stageTree.update(e.item.getData(), null); });
    }

    @Override
    public void treeExpanded(TreeEvent e) {
        SwtHelper.asyncExecIfAlive(e.item, () -> { owner.stageTree.update(e.item.getData(), null); });
    }
}
