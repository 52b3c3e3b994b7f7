/*
 * Shared base for the pipeline tree's column label providers. getText sends Stage rows to the
 * subclass's textOf and StageLine rows to textOfGroup, which returns an empty string unless a
 * subclass overrides it. Any other element gets null. getForeground uses the panel's toStage to
 * map a stage or one of its lines to its Stage, and greys the row with a system shadow color when
 * that stage is disabled, so child lines follow their stage.
 */
package t3.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.aggregation.Stage;
import t3.eldanex.aggregation.StageLine;

/**
 * Base class for label providers in this tree viewer.
 *
 */
abstract class OperatorLabelProvider extends ColumnLabelProvider implements IColorProvider{

    final Color foregroundColor;
    final Composite parent;
    final OperatorTreePanel panel;

    OperatorLabelProvider(OperatorTreePanel panel, Composite parent) {
        this.panel = panel;
        this.parent = parent;
        // System color used for disabled stages
        foregroundColor = parent.getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    @Override public Color getForeground(Object entity) {
        Stage stage = panel.toStage(entity);
        // A row with no stage, or with an enabled stage, keeps the default foreground.
        if (stage != null && !stage.isEnabled()) {
            return foregroundColor;
        }
        return super.getForeground(entity);
    }

    @Override public String getText(Object obj) {
        if (obj instanceof Stage) {
            return textOf((Stage) obj);
        } else if (obj instanceof StageLine) {
            return textOfGroup((StageLine) obj);
        }
        // Returning null leaves the cell blank for element types that are not recognized.
        return null;
    }

    protected String textOfGroup(StageLine line){
        return "";
    }

    protected abstract String textOf(Stage stage);

}
