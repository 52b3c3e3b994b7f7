/*
 * Labels each stage row with included or excluded text, depending on whether the stage is enabled;
 * line rows stay blank.
 */
package t3.eldanex.aggregation;

class InclusionLabelProvider extends StageLabelProvider {
    final PipelineFlowView owner;

    InclusionLabelProvider(PipelineFlowView owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageText(Stage s) {
        return s.isEnabled() ? "Included in the pipeline" : "Excluded from the pipeline";
    }
}
