/*
 * Plan node for a GEO_NEAR_2D stage, made from the plan context and the stage's document.
 */
package t3.utils.queryplan.stages;

import java.util.List;

import org.bson.Document;

import app.utils.queryplan.ParentStage;
import app.utils.queryplan.PlanContext;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.stages.views.StageDetailsView;

/**
 * GEO_NEAR_2D: a search near a point through a 2d index.
 */
public class GeoNear2dStage extends ParentStage {

    public GeoNear2dStage(final PlanContext context, final Document document) {
        super(context, document);
    }

    @Override
    public List<StageView> createViews() {
        return List.of(new StageDetailsView(this));
    }
}
