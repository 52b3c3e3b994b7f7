/*
 * Plan node for a SINGLE_SHARD stage; it derives from ShardAwareStage, not ParentStage.
 */
package t3.utils.queryplan.stages;

import java.util.List;

import org.bson.Document;

import app.utils.queryplan.ShardAwareStage;
import app.utils.queryplan.PlanContext;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.stages.views.StageDetailsView;

/**
 * SINGLE_SHARD: the query ran on one shard.
 */
public class SingleShardStage extends ShardAwareStage {

    public SingleShardStage(final PlanContext context, final Document document) {
        super(context, document);
    }

    @Override
    public List<StageView> createViews() {
        return List.of(new StageDetailsView(this));
    }
}
