/*
 * Shows each stage's label, built by formatLabel(false), in the stage number column; line rows
 * stay blank.
 */
package t3.eldanex.aggregation;

class StageNumberLabelProvider extends StageLabelProvider {
    final PipelineFlowView owner;

    StageNumberLabelProvider(PipelineFlowView owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageText(Stage s) {
        return s.formatLabel(false);
    }
}
