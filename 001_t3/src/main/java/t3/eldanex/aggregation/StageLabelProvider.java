/*
 * Base label provider for the stage tree's columns: getText sends Stage rows to getStageText and
 * StageLine rows to getGroupText.
 */
package t3.eldanex.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;

abstract class StageLabelProvider extends ColumnLabelProvider implements IColorProvider {
    final PipelineFlowView owner;

    StageLabelProvider(PipelineFlowView owner) {
        this.owner = owner;
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }
    
    @Override
    public String getText(Object element) {
        if (element instanceof Stage) {
            return getStageText((Stage) element);
        }
        if (element instanceof StageLine) {
            return getGroupText((StageLine) element);
        }
        // Any other element, including null, gets null text.
        return null;
    }

    protected abstract String getStageText(Stage s);

    /**
     * Line rows show blank text unless a column overrides this method.
     */
    protected String getGroupText(StageLine g) {
        return "";
    }
}
