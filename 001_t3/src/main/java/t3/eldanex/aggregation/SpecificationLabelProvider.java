/*
 * Fills the specification column: a collapsed stage shows its normalized specification, an
 * expanded one shows nothing, and each line row shows its own text.
 */
package t3.eldanex.aggregation;

class SpecificationLabelProvider extends StageLabelProvider {
    final PipelineFlowView owner;

    SpecificationLabelProvider(PipelineFlowView owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageText(Stage s) {
        return !owner.stageTree.getExpandedState(s)
                ? s.getNormalizedSpecification() : null;
    }

    @Override
    public String getGroupText(StageLine g) {
        return g.text;
    }
    
}
