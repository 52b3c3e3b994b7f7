/*
 * Whenever the stage tree gains focus, sets the pipeline's focus mode to STAGES to record that the
 * tree now has keyboard focus.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class TreeFocusListener extends FocusAdapter {
    final PipelineFlowView owner;

    TreeFocusListener(PipelineFlowView owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.pipeline.focusMode = GuiConstants.STAGES;
    }
}
