package app.utils.queryplan;

import java.util.List;

import org.bson.Document;

import t3.utils.queryplan.stages.views.UnsupportedStageView;

/**
 * A placeholder stage labelled "Not supported", with one view. getViews therefore marks that
 * single view as the default.
 */
public class UnsupportedStage extends QueryStage {
    public UnsupportedStage(final PlanContext context, final Document queryStage) {
        super(context, queryStage);
        this.setStage("Not supported");
    }

    @Override
    public List<StageView> createViews() {
        return List.of(new UnsupportedStageView(this));
    }
}
