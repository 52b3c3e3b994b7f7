/*
 * Shows each stage's operator in the operator column; line rows get the inherited blank text.
 */
package t3.eldanex.aggregation;

class OperatorLabelProvider extends StageLabelProvider {
    final PipelineFlowView owner;

    OperatorLabelProvider(PipelineFlowView owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageText(Stage s) {
        return s.getOperator();
    }
}
