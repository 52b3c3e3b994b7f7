package t3.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.aggregation.Stage;

/**
 * Label provider for the operator name property (e.g. "$match", "$project", etc.).
 *
 */
class OperatorNameLabelProvider extends OperatorLabelProvider {

    OperatorNameLabelProvider(OperatorTreePanel panel, Composite parent) {
        super(panel, parent);
    }

    /**
     * The operator text is whatever the stage holds, for example "$match".
     */
    @Override public String textOf(Stage stage) {
        return stage.getOperator();
    }
}
