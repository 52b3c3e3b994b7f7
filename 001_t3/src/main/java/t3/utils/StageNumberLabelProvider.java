package t3.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.aggregation.Stage;

/**
 * Label provider for the stage number property, shown in the first column
 * of the tree viewer.
 *
 */
class StageNumberLabelProvider extends OperatorLabelProvider {

    StageNumberLabelProvider(OperatorTreePanel panel, Composite parent) {
        super(panel, parent);
    }

    /**
     * Formats the stage label with false, giving the stage number shown in the first column.
     */
    @Override public String textOf(Stage stage) {
        return stage.formatLabel(false);
    }

}
