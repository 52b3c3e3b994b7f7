package t3.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.aggregation.Stage;
import t3.eldanex.aggregation.StageLine;

/**
 * Label provider for the stage specification (body) in the
 * tree viewer. Shows stage expression, but does not
 * include stage number or operator name.
 *
 */
class SpecificationLabelProvider
    extends OperatorLabelProvider {

    SpecificationLabelProvider(
            final OperatorTreePanel panel,
            final Composite parent) {
        super(panel, parent);
    }

    @Override public String textOf(Stage stage) {
		// Don't show specification as normalized text if the expression is expanded.
        if (!panel.treeViewer.getExpandedState(stage)){
            return stage.getNormalizedSpecification();
        }
        // null gives the expanded row an empty cell.
        return null;
    }

    @Override public String textOfGroup(StageLine line) {
        // Child lines show their own text in this column.
        return line.text;
    }

}
