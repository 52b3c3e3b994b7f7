/*
 * Plan node for a SHARDING_FILTER stage; the constructor forwards the context and document to
 * ParentStage.
 */
package t3.utils.queryplan.stages;

import java.util.List;

import org.bson.Document;

import app.utils.queryplan.ParentStage;
import app.utils.queryplan.PlanContext;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.stages.views.StageDetailsView;

/**
 * SHARDING_FILTER: drops documents that do not belong to the shard (orphans).
 */
public class ShardingFilterStage extends ParentStage {

    public ShardingFilterStage(final PlanContext context, final Document document) {
        super(context, document);
    }

    @Override
    public List<StageView> createViews() {
        return List.of(new StageDetailsView(this));
    }
}
