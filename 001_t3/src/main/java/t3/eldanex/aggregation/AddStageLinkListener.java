/*
 * Appends a new stage to the end of the pipeline when the link in the pipeline flow view's
 * empty-state message is clicked.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageLinkListener extends SelectionAdapter {
    final PipelineFlowView owner;

    AddStageLinkListener(PipelineFlowView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.pipeline.addStageAtEnd();
    }
}
