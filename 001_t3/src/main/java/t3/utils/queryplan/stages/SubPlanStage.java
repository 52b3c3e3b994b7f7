/*
 * Plan node for a SUBPLAN stage; the constructor passes the context and document to ParentStage.
 */
package t3.utils.queryplan.stages;

import java.util.List;

import org.bson.Document;

import app.utils.queryplan.ParentStage;
import app.utils.queryplan.PlanContext;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.stages.views.StageDetailsView;

/**
 * SUBPLAN: plans each clause of an $or query on its own.
 */
public class SubPlanStage extends ParentStage {

    public SubPlanStage(final PlanContext context, final Document document) {
        super(context, document);
    }

    @Override
    public List<StageView> createViews() {
        return List.of(new StageDetailsView(this));
    }
}
