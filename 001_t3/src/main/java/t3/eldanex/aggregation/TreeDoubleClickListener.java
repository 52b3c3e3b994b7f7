/*
 * Selects a stage in the pipeline when its row in the stage tree is double-clicked.
 */
package t3.eldanex.aggregation;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class TreeDoubleClickListener extends MouseAdapter {
    final PipelineFlowView owner;

    TreeDoubleClickListener(PipelineFlowView owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // getCell gives null when no cell lies under the pointer, and toStage maps a line row to
        // its stage. The pipeline then gets the stage number minus one, so stage 3 selects index
        // 2.
        ViewerCell cell = owner.stageTree.getCell(new Point(e.x, e.y));
        Object element = cell != null ? cell.getElement() : null;
        Stage mArrow = owner.toStage(element);
        if (mArrow != null) {
            owner.pipeline.selectStage(mArrow.getStageNum() - 1);
        }
    }
}
