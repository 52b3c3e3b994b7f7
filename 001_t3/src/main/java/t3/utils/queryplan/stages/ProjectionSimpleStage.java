/*
 * Plan node for a PROJECTION_SIMPLE stage; it wraps the context and document through ParentStage.
 */
package t3.utils.queryplan.stages;

import java.util.List;

import org.bson.Document;

import app.utils.queryplan.ParentStage;
import app.utils.queryplan.PlanContext;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.stages.views.StageDetailsView;

/**
 * PROJECTION_SIMPLE: a projection of top-level fields only.
 */
public class ProjectionSimpleStage extends ParentStage {

    public ProjectionSimpleStage(final PlanContext context, final Document document) {
        super(context, document);
    }

    @Override
    public List<StageView> createViews() {
        return List.of(new StageDetailsView(this));
    }
}
